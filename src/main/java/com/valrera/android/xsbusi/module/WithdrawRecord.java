package com.valrera.android.xsbusi.module;

/**
 * One past withdrawal; status is the server's, merged by WithdrawServiceV5 into display states.
 */
public class WithdrawRecord {
    public int status;
}
