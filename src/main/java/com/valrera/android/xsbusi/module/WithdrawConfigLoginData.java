/*
 * Response wrapper that adds a WithdrawConfigLoginBean data field to BaseRespBean.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawConfigLoginData extends BaseRespBean {
    public WithdrawConfigLoginBean data;
}
