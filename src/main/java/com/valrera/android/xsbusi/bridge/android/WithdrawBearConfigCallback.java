/*
 * Single-method callback that hands a WithdrawConfigBearBean to its implementer.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawConfigBearBean;

public interface WithdrawBearConfigCallback {
    public void onWithdrawConfigGet(WithdrawConfigBearBean withdrawConfigBean);
}
