package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The cash withdraw tiles.
 */
public class WithdrawConfigBean {
    public List<WithdrawItemV3> withdrawConfigs;
}
