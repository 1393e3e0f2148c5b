package com.valrera.android.xsbusi.module;

/**
 * Sent to the game as "redpacket_config": code 0 with the packet's config, or an error code and
 * message with a null config.
 */
public class RedPacketConfigResult {
    public int code;
    public String msg;
    public RedPacketRewardConfig config;

    public RedPacketConfigResult(int code, String msg, RedPacketRewardConfig config) {
        this.code = code;
        this.msg = msg;
        this.config = config;
    }
}
