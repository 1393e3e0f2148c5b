/*
 * Single-method callback that hands a WithdrawConfigLoginBean to its implementer.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawConfigLoginBean;

public interface WithdrawLoginConfigCallback {
    public void onWithdrawConfigGet(WithdrawConfigLoginBean withdrawConfigBean);
}
