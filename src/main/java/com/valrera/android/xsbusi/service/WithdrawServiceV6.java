/*
 * Sends cash withdrawal requests and serves the withdrawal config that BaseService fetches and
 * caches. getGameConfig either hands the cached config to a callback or parks one callback until
 * checkConfigUpdate ends in onUpdateConfigSuccess or onUpdateConfigFailOver. withdrawBear lets one
 * withdrawal run at a time and tags it with its start time. A server error first refetches the
 * config, up to three attempts 2 s apart, and then onWithdrawComplete clears the busy state and
 * calls the caller back. checkBearArrive reports the first config entry whose gate count equals
 * XSBusiSdk.get2048Count() and whose residue is nonzero.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawBearConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBearBean;
import com.valrera.android.xsbusi.module.WithdrawConfigBearData;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.Map;

public class WithdrawServiceV6 extends BaseService<WithdrawConfigBearData> {
    //提现错误码
    private static final int CODE_WITHDRAW_SUCCESS = 0;
    /**
     * Every failure result carries this code, whether it comes from the network, the server or a
     * local exception.
     */
    private static final int CODE_WITHDRAW_ERROR = 1006;
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;
    //错误信息码
    private final static String RESPCODE_HASDRAW = "100008";
    private final static String RESPCODE_WAIT_WITHDRAW = "100025";
    private WithdrawCallback withdrawCallback;
    private WithdrawBearConfigCallback withdrawConfigCallback;

    /**
     * withdrawDoing marks an unanswered withdrawal, and withdrawTTL holds its start time on the
     * elapsedRealtime clock. withdrawTTL also tags each request so that its answers can be matched
     * to it, and onWithdrawComplete resets it to 0.
     */
    private volatile boolean withdrawDoing;
    private volatile long withdrawTTL;
    private Handler mHandler = new Handler();

    /**
     * The flag is static, so all instances share it; it is set false after a successful update,
     * and this class never sets it back to true.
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
        // Clearing this lets the next getGameConfig call on an expired config start a fresh
        // update.
        getConfigDoing = false;

        // Only the most recently parked callback gets the config, and it is cleared so it runs
        // once.
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(config.data);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected void onUpdateConfigFailOver() {
        super.onUpdateConfigFailOver();
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            // Null tells the waiting caller that the update failed.
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // Same action as WithdrawServiceV7, which sends explainType "2" instead.
        params.put("explainType", "1");
        return params;
    }

    private volatile boolean getConfigDoing;

    /**
     * 获取提现配置，配置过期时先从服务端更新
     */
    public void getGameConfig(WithdrawBearConfigCallback withdrawConfigCallback) {
        if (isExpired()) {
            // A second call while an update runs replaces the parked callback, so the earlier
            // caller is never answered.
            this.withdrawConfigCallback = withdrawConfigCallback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {
            getConfigDoing = false;
            this.withdrawConfigCallback = null;
            // This reads config.data without a null check, so it relies on config being set once
            // the flag is false.
            withdrawConfigCallback.onWithdrawConfigGet(config.data);
        }
    }

    public void withdrawBear(int money, String appName, Map<String, String> userAddress, WithdrawCallback callback) {
        // 上一次提现未完成且未超过90秒时不重复提交
        if (withdrawDoing && (SystemClock.elapsedRealtime() - withdrawTTL) < 90 * 1000) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    SafeToast.show(XSBusi.context, ValreRaApplication.mApplication.getString(R.string.get_moneying),
                            Toast.LENGTH_SHORT);
                }
            });
            return;
        }
        // Reached when the earlier withdrawal is still marked busy but is at least 90 s old: it is
        // logged and replaced. For example, a start at 10,000 ms and a call at 100,500 ms give
        // 90,500 ms, so the new request goes ahead.
        if (withdrawDoing) {
            XSSDKDebug.onError("ERROR_WITHDRAW_1008");
        }

        withdrawDoing = true;
        // The new start time no longer matches the requestTTL captured by any older request, so
        // that request's answers get dropped.
        withdrawTTL = SystemClock.elapsedRealtime();
        withdrawCallback = callback;
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("n", money);
            String device = UnityNative.GetDeviceInfo();
            params.put("mobileInfo", device);
            params.put("phoneId", UtilsHelper.getAndroidid(ValreRaApplication.mApplication));
            String flag = UnityNative.GetRandomId();
            params.put("flag", flag);
            params.put("targetOrg", appName);
            params.put("withdrawType", 1);
            params.put("networkName", IDT.getChannelAttr());
            // Address entries are copied after the fixed fields, so a key such as "n" or "flag"
            // would overwrite them; "types" is set afterwards and keeps its value.
            for (String key : userAddress.keySet()) {
                params.put(key, userAddress.get(key));
            }
            params.put("types", "102");
            // An answer that comes after a newer withdrawal took over is dropped, so it neither
            // reaches the new caller nor ends its request.
            final long requestTTL = withdrawTTL;
            postRequest("overs/withdraw", params, new RequestHandler<WithdrawBeanV3>() {
                @Override
                public void onPostRequestSuccess(String api, WithdrawBeanV3 result, String body) {
                    if (requestTTL != withdrawTTL) return;
                    // Concatenating "" turns a null msg into the text "null" rather than passing
                    // null on.
                    sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, result.msg + "", false));
                }

                @Override
                public void onPostRequestFail(String api, int code, String msg) {
                    if (requestTTL != withdrawTTL) return;
                    onWithdrawReuqestError(msg + "", false);
                }

                @Override
                public void onPostRequestServerError(String api, String code, String msg) {
                    if (requestTTL != withdrawTTL) return;
                    if (RESPCODE_HASDRAW.equals(code)) {
                        onWithdrawReuqestError(msg + "", true);
                    } else if (RESPCODE_WAIT_WITHDRAW.equals(code)) {
                        onWithdrawReuqestError(msg + "", true);
                    } else {
                        onWithdrawReuqestError(msg + "", true);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or posting the request, such as a null userAddress,
            // reports the generic error without a config refresh, and still clears the busy state
            // through onWithdrawComplete.
            onWithdrawReuqestError(ValreRaApplication.mApplication.getString(R.string.withdraw_error), false);
        }
    }

    /**
     * Resets the busy state and drops the callback first, so the callback always runs with no
     * withdrawal marked pending and a withdrawal it starts keeps its own callback.
     */
    private void onWithdrawComplete(WithdrawResult withdrawResult) {
        withdrawDoing = false;
        withdrawTTL = 0;
        WithdrawCallback callback = withdrawCallback;
        withdrawCallback = null;

        if (null != callback) {
            callback.onWithdrawResult(withdrawResult);
        }
    }

    private void sendWithdrawResult(WithdrawResult withdrawResult) {
        // Only server errors set refresh, so success and network failures answer the caller at
        // once.
        if (withdrawResult.refresh) {
            refreshWithdrawConfig(withdrawResult, 3);
        } else {
            onWithdrawComplete(withdrawResult);
        }
    }

    /**
     * retryCount is the number of attempts left: with 3, attempts run at 3, 2 and 1. At 1, the
     * check 1 - 1 > 0 fails, so the caller is answered after at most three tries and two 2-second
     * waits.
     */
    private void refreshWithdrawConfig(WithdrawResult result, int retryCount) {
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<WithdrawConfigBearData>() {
            @Override
            public void onPostRequestSuccess(String api, WithdrawConfigBearData newConfig, String body) {
                // The config is replaced directly rather than through checkConfigUpdate, so
                // onUpdateConfigSuccess and its parked callback do not run here.
                config = newConfig;
                restoreConfig();

                onWithdrawComplete(result);
            }

            @Override
            public void onPostRequestFail(String api, int code, String msg) {
                if (retryCount - 1> 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(result, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    // Even when every refresh fails, the withdrawal result still reaches the
                    // caller, with the old config left in place.
                    onWithdrawComplete(result);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
                }
            }

            @Override
            public void onPostRequestServerError(String api, String code, String msg) {
                if (retryCount - 1> 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(result, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(result);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
                }
            }
        });
    }

    /**
     * This is public, so an outside caller can end the pending withdrawal: it clears the busy
     * state and consumes the current callback.
     */
    public void onWithdrawReuqestError(String msg, boolean refresh) {
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, refresh));
    }

    public void checkBearArrive() {
        if (config == null || config.data == null) {
            return;
        }

        if (config.data.xiGuaExplainV3 == null || config.data.xiGuaExplainV3.withdrawConfigs == null ||
                config.data.xiGuaExplainV3.withdrawConfigs.size() <= 0) {
            return;
        }

        for (int i=0; i<config.data.xiGuaExplainV3.withdrawConfigs.size(); i++) {
            WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO item
                    = config.data.xiGuaExplainV3.withdrawConfigs.get(i);
            // Entries with residue 0 are skipped, and only the first match is reported, with pos
            // as its list index. For example, with gates 5 and 10, a count of 10 and a nonzero
            // residue on the second entry, the call sends pos 1.
            if (XSBusiSdk.get2048Count() == item.getSpTotalGates() && item.residue != 0) {
                // The payload is built by string concatenation and holds only numeric fields.
                BridgeHelper.getBridge().XSSdkCallback("bear_arrive", "{" +
                        "\"count\":" + item.getSpTotalGates() +
                        ",\"amount\":" + item.balance +
                        ",\"pos\":" + i +
                        "}");
                return;
            }
        }
    }

    @Override
    protected String getRequestAction() {
        return "osea/xigua/rewardExplain/v3";
    }
}
