package com.valrera.android.xsbusi.module;

/**
 * Answer of a lucky draw; data is the reward drawn.
 */
public class LuckDraw extends BaseRespBean {
    public LuckDrawReward data;
}
