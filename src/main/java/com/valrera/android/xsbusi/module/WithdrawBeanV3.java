package com.valrera.android.xsbusi.module;

/**
 * Answer of a withdraw request; only code and msg are read.
 */
public class WithdrawBeanV3 extends BaseRespBean {
}
