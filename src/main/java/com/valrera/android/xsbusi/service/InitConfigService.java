/*
 * Serves the init config, fetched from "osea/xigua/init/config" through BaseService. Each value
 * has a default when the config or its data is missing: false for switches, an empty list or array
 * for rules, "" for the insertion config and 0 for numbers.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.InitConfig;
import com.valrera.android.xsbusi.module.LuckyDrawRules;

import java.util.Collections;
import java.util.List;

/**
 * The server's init config: switches, rules and rates. Without a config the switches are off,
 * the rules empty and the numbers 0.
 */
public class InitConfigService extends BaseService<InitConfig> {
    @Override
    protected String getRequestAction() {
        return "osea/xigua/init/config";
    }

    @Override
    protected boolean isExpired() {
        // Any saved or fetched config counts as current. Only a start with no readable saved
        // config is expired.
        return config == null;
    }

    private InitConfig.Data getData() {
        // Every getter goes through this, so a config whose data is null gives the same defaults
        // as no config.
        return config != null ? config.data : null;
    }

    public List<LuckyDrawRules> getLuckyDrawRules() {
        InitConfig.Data data = getData();
        // With data present, the config's own list is returned, not a copy, so changes by the
        // caller reach the stored config. The default empty list cannot be changed.
        return data != null && data.luckyDrawRules != null ? data.luckyDrawRules : Collections.<LuckyDrawRules>emptyList();
    }

    public double getWarningDiffAmount() {
        InitConfig.Data data = getData();
        return data != null ? data.warningDiffAmount : 0;
    }

    public List<CombineRule> getCombineRules() {
        InitConfig.Data data = getData();
        return data != null && data.combineRules != null ? data.combineRules : Collections.<CombineRule>emptyList();
    }

    public int[] getCombineTip() {
        InitConfig.Data data = getData();
        // With no tips a new empty array is returned on each call, so no caller shares one.
        return data != null && data.combineTip != null ? data.combineTip : new int[0];
    }

    public List<AdRule> getForceCfgs() {
        InitConfig.Data data = getData();
        return data != null && data.forceCfgs != null ? data.forceCfgs : Collections.<AdRule>emptyList();
    }

    public boolean isQtsOpen() {
        InitConfig.Data data = getData();
        return data != null && data.qtsOpen;
    }

    public String getInsertionConfig() {
        InitConfig.Data data = getData();
        // Never null, so callers can compare or parse it without a null check.
        return data != null && data.insertionConfig != null ? data.insertionConfig : "";
    }

    public boolean isBusiOpen() {
        InitConfig.Data data = getData();
        return data != null && data.busiOpen;
    }

    public boolean getOptimizePop() {
        InitConfig.Data data = getData();
        return data != null && data.optimizePop;
    }

    public boolean isBidding() {
        InitConfig.Data data = getData();
        return data != null && data.bidding;
    }

    public boolean isAnswerInsertion() {
        InitConfig.Data data = getData();
        return data != null && data.answerInsertion;
    }

    public boolean isUpgradeWithdraw() {
        InitConfig.Data data = getData();
        return data != null && data.upgradeWithdraw;
    }

    public int getFullVideo3() {
        InitConfig.Data data = getData();
        return data != null ? data.fullVideo3 : 0;
    }

    public double getBubbleAmount() {
        InitConfig.Data data = getData();
        return data != null ? data.bubbleAmount : 0;
    }

    public double[] getTaiChiTop() {
        InitConfig.Data data = getData();
        return data != null && data.taiChiTop != null ? data.taiChiTop : new double[0];
    }

    public double getBxToUsRate() {
        InitConfig.Data data = getData();
        // The rates default to 0 without a config, so multiplying by one gives 0 until a config
        // arrives.
        return data != null ? data.bxToUsRate : 0;
    }

    public double getYnToUsRate() {
        InitConfig.Data data = getData();
        return data != null ? data.ynToUsRate : 0;
    }

    public double getRate() {
        InitConfig.Data data = getData();
        return data != null ? data.rate : 0;
    }
}
