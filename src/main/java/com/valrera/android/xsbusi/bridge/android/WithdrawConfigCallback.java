/*
 * Receives the withdraw config fetched by WithdrawServiceV5's getGameConfig.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawConfigBean;

public interface WithdrawConfigCallback {
    public void onWithdrawConfigGet(WithdrawConfigBean config);
}
