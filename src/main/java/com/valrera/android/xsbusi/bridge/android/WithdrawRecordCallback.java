/*
 * Receives a list of withdraw records when a record request finishes.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawRecordList;

public interface WithdrawRecordCallback {
    public void onWithdrawRecordResult(WithdrawRecordList result);
}
