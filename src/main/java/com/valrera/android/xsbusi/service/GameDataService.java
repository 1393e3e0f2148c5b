package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * The user's balance, as the server last reported it with a reward, kept in DataCenter.
 */
public class GameDataService {
    private static final String KEY_AMOUNT = "USER_AMOUNT";

    public double getAmount() {
        return Utils.getDoubleValue(getAmountString());
    }

    public String getAmountString() {
        return DataCenter.getString(KEY_AMOUNT, "0");
    }

    /**
     * A reward was credited on the server; balance is the user's new balance there.
     */
    public void onReward(int source, String amount, String balance) {
        if (!TextUtils.isEmpty(balance)) {
            DataCenter.putString(KEY_AMOUNT, balance);
        }
    }
}
