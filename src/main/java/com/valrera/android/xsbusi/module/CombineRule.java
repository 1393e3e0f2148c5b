package com.valrera.android.xsbusi.module;

/**
 * Merge countdown rule of the init config: for success counts in times [from, to] (-1 = open),
 * type 1 uses rate merges, type 2 a random count between rate and rate2.
 */
public class CombineRule {
    public int[] times;
    public int type;
    public int rate;
    public int rate2;
}
