package com.valrera.android.xsbusi.module;

/**
 * One cash withdraw tile. balance is kept as a String; any arithmetic on it needs parsing first.
 */
public class WithdrawItemV3 {
    public int id;
    public String balance;
    public int type;
    public int residue;
    public int daysUp;
    public int daysLogin;
    public int totalDdays;
    public int totalLevel;
    public boolean isSelected;
}
