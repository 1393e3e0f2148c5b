package com.valrera.android.xsbusi.gamemodule;

/**
 * Outcome of a withdraw request. The code is kept as text, so success reads "0"; refresh asks
 * for the withdraw config to be fetched again before the result is delivered.
 */
public class WithdrawResult {
    public String code;
    public String msg;
    public boolean refresh;

    public WithdrawResult(int code, String msg, boolean refresh) {
        this.code = String.valueOf(code);
        this.msg = msg;
        this.refresh = refresh;
    }
}
