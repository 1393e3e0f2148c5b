package com.valrera.android.xsbusi.module;

/**
 * Answer of the red packet config request. The config counts as ready once data is set.
 */
public class RedPacketConfigV2 extends BaseRespBean {
    public Data data;

    public static class Data {
    }
}
