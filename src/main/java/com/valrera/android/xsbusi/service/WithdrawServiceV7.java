/*
 * Serves the login-reward withdrawal config from the same action as WithdrawServiceV6, but with
 * explainType "2", cached through BaseService. The callback form of getGameConfig parks one
 * callback until an update ends. The string form starts an update if the config is expired but
 * returns at once whatever config is held, as JSON or "". After a successful update with no parked
 * callback, checkLoginArrive sends "login_arrive" to the bridge when an entry's login days equal
 * its total days.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawLoginConfigCallback;
import com.valrera.android.xsbusi.module.WithdrawConfigLoginBean;
import com.valrera.android.xsbusi.module.WithdrawConfigLoginData;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现对接服务
 */

public class WithdrawServiceV7 extends BaseService<WithdrawConfigLoginData> {

    /**
     * Static and separate from WithdrawServiceV6's flag, so each service tracks its own expiry.
     */
    public static volatile boolean isExpired = true;

    @Override
    public boolean isExpired() {
        return isExpired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();

        isExpired = false;
        getConfigDoing = false;

        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(config.data);
            withdrawConfigCallback = null;
        } else {
            // Updates with no waiting callback, such as ones started by the string form of
            // getGameConfig, report login arrival instead.
            checkLoginArrive();
        }
    }

    @Override
    protected void onUpdateConfigFailOver() {
        super.onUpdateConfigFailOver();
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("explainType", "2");
        return params;
    }

    private WithdrawLoginConfigCallback withdrawConfigCallback;
    private volatile boolean getConfigDoing;

    /**
     * 获取提现配置，配置过期时先从服务端更新
     */
    public void getGameConfig(WithdrawLoginConfigCallback callback) {
        if (isExpired()) {
            // A later call while an update runs replaces this callback, so the earlier caller is
            // never answered.
            this.withdrawConfigCallback = callback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {
            getConfigDoing = false;
            this.withdrawConfigCallback = null;
            if (callback != null) {
                callback.onWithdrawConfigGet(config.data);
            }
        }
    }

    public String getGameConfig() {
        // The update is only started here; the return value comes from the config held at call
        // time, which is "" before any config exists.
        if (isExpired()) {
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        }

        if (config != null && config.data != null) {
            return JSON.toJSONString(config.data);
        } else {
            return "";
        }
    }

    public void checkLoginArrive() {
        if (config == null || config.data == null) {
            return;
        }

        if (config.data.dfdrExplainV2 == null || config.data.dfdrExplainV2.withdrawConfigs == null ||
            config.data.dfdrExplainV2.withdrawConfigs.size() <= 0) {
            return;
        }

        for (WithdrawConfigLoginBean.DfdrExplainV2.WithdrawConfigsDTO item : config.data.dfdrExplainV2.withdrawConfigs) {
            // At most one "login_arrive" is sent per call, with an empty payload that does not say
            // which entry matched.
            if (item.totalDdays == item.daysLogin) {
                BridgeHelper.getBridge().XSSdkCallback("login_arrive", "{}");
                break;
            }
        }
    }

    @Override
    protected String getRequestAction() {
        return "osea/xigua/rewardExplain/v3";
    }
}
