package com.valrera.android.xsbusi.module;

/**
 * Answer of the bear withdraw config request (explainType "1").
 */
public class WithdrawConfigBearData extends BaseRespBean {
    public WithdrawConfigBearBean data;
}
