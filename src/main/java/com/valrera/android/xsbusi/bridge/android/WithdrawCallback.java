/*
 * Receives the outcome of a withdraw request, with code "0" on success.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.gamemodule.WithdrawResult;

public interface WithdrawCallback {
    public void onWithdrawResult(WithdrawResult result);
}
