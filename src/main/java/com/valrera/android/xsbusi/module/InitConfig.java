package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * Answer of the init config request: the switches, rules and rates the SDK and the services read.
 */
public class InitConfig extends BaseRespBean {
    public Data data;

    public static class Data {
        /**
         * Red packets on merges.
         */
        public boolean busiOpen;
        /**
         * Hides the red packet popup unless the packet is in huanChong state.
         */
        public boolean optimizePop;
        /**
         * Picks the ad network by the last eCPM of each.
         */
        public boolean bidding;
        /**
         * Interstitials between red packet claims, as insertionConfig says.
         */
        public boolean answerInsertion;
        public boolean upgradeWithdraw;
        /**
         * The server decides the red packet video bonus.
         */
        public boolean qtsOpen;
        /**
         * "limit_step" pairs separated by commas, e.g. "10_2,30_5".
         */
        public String insertionConfig;
        /**
         * The first fullVideo3 red packets with a video bonus use a full screen video.
         */
        public int fullVideo3;
        public double bubbleAmount;
        public double warningDiffAmount;
        /**
         * Five ad revenue thresholds in USD, Top50 to Top10.
         */
        public double[] taiChiTop;
        public double bxToUsRate;
        public double ynToUsRate;
        public double rate;
        public int[] combineTip;
        public List<CombineRule> combineRules;
        public List<AdRule> forceCfgs;
        public List<LuckyDrawRules> luckyDrawRules;
    }
}
