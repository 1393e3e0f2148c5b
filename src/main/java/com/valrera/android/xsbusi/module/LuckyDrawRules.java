package com.valrera.android.xsbusi.module;

/**
 * Lucky draw score rule of the init config: each draw number in times [from, to] (-1 = open)
 * needs startScore more points.
 */
public class LuckyDrawRules {
    public int[] times;
    public int startScore;
}
