package com.valrera.android.xsbusi.gamemodule;

/**
 * Sent to the game as "lucky_result". Code 0 is a win with the reward's id, type and value.
 */
public class LuckDrawResult {
    public int code;
    public String msg;
    public int rewardId;
    public int rewardType;
    public String rewardValue;

    public LuckDrawResult(int code, String msg, int rewardId) {
        this.code = code;
        this.msg = msg;
        this.rewardId = rewardId;
    }
}
