package com.valrera.android.xsbusi.module;

/**
 * Answer of a red packet config request for one packet: its amount and the user's level state.
 */
public class RedPacketValue extends BaseRespBean {
    public Data data;

    public static class Data {
        public String amount;
        /**
         * 1 when the server grants the video bonus.
         */
        public int videoMultipleTag;
        public boolean huanChongStatus;
        public int nextLevelTitleCount;
        public int level;
    }
}
