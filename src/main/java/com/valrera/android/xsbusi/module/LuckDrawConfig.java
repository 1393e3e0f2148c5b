package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * Answer of the lucky draw config request; data holds the rewards the wheel shows.
 */
public class LuckDrawConfig extends BaseRespBean {
    public Data data;

    public static class Data {
        public List<LuckDrawReward> rewards;
    }
}
