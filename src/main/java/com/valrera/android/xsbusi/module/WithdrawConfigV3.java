package com.valrera.android.xsbusi.module;

/**
 * Answer of the cash withdraw config request.
 */
public class WithdrawConfigV3 extends BaseRespBean {
    public WithdrawConfigBean data;
}
