package com.valrera.android.xsbusi.gamemodule;

/**
 * Sent to the game as "redpacket_got": the claim's code and message, the packet's configId, the
 * reward type, the value credited and the packet's source (0 when unknown).
 */
public class RedPacketRewardResult {
    public int code;
    public String msg;
    public String configId;
    public int type;
    public String value;
    public int realSource;
    public boolean huanChongStatus;

    public RedPacketRewardResult(int code, String msg, String configId, int type, String value) {
        this(code, msg, configId, type, value, 0);
    }

    public RedPacketRewardResult(int code, String msg, String configId, int type, String value, int realSource) {
        this.code = code;
        this.msg = msg;
        this.configId = configId;
        this.type = type;
        this.value = value;
        this.realSource = realSource;
    }
}
