package com.valrera.android.xsbusi.module;

/**
 * One lucky draw reward. Type 1 is credited to the balance at once; other types wait in the
 * pending list until expireTimeStamp.
 */
public class LuckDrawReward {
    public int rewardId;
    public int rewardType;
    public String rewardValue;
    public String balance;
    public long expireTimeStamp;
}
