package com.valrera.android.xsbusi.module;

/**
 * Video bonus rule of the init config: for red packet counts in times [from, to] (-1 = open), a
 * bonus comes every rate[i] packets, the steps taken in turn.
 */
public class AdRule {
    public int[] times;
    public int[] rate;
}
