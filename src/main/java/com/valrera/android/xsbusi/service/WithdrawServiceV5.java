/*
 * Runs one cash withdrawal at a time against a remote service and keeps the withdrawal config that
 * the base service loads. Config is fetched through the base class's checkConfigUpdate, using
 * getRequestAction and getRequestParams, and onUpdateConfigSuccess or onUpdateConfigFailOver hands
 * the result to the single waiting WithdrawConfigCallback. withdraw first checks local state (the
 * busy flag, the item found by id, its limit and the balance), then posts a request. Every outcome
 * goes through sendWithdrawResult, which either finishes at once or first refetches config before
 * onWithdrawComplete calls the caller. The fields withdrawDoing, withdrawTTL, withdrawCallback and
 * withdrawItem hold the state of the one active withdrawal.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.Map;

public class WithdrawServiceV5 extends com.valrera.android.xsbusi.service.BaseService<WithdrawConfigV3> {

    /**
     * Result codes put into WithdrawResult and passed to the caller; only code 0 means the request
     * went through.
     */
    private final static int CODE_ITEM_ERROR = 1002;//提现项错误
    private final static int CODE_ITEM_HASDRAW_ERROR = 1003;//已提现
    private final static int CODE_ITEM_NOTENOUGH_ERROR = 1005;//余额不足
    private final static int CODE_WITHDRAW_ERROR = 1006;//失败
    private final static int CODE_WITHDRAW_SUCCESS = 0;
    private final static int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;//超时错误
    /**
     * Server codes compared in the withdraw request's server-error handler.
     */
    private final static String RESPCODE_HASDRAW = "100008";
    private final static String RESPCODE_WAIT_WITHDRAW = "100025";
    //FMAgent初始化间隔
    private static final int FMAGENT_INIT_EXPERID = 10 * 60 * 1000;//10分钟

    /**
     * Static, so it is shared by every instance. True makes the next getGameConfig fetch from the
     * server; a successful fetch sets it false and getWithdrawConfig sets it true again.
     */
    public static volatile boolean isExpired = true;
    private WithdrawCallback withdrawCallback;
    private WithdrawConfigCallback withdrawConfigCallback;
    private WithdrawItemV3 withdrawItem;
    /**
     * Set while a withdrawal is running; withdraw uses it together with withdrawTTL to reject
     * overlapping calls.
     */
    private volatile boolean withdrawDoing = false;
    private volatile boolean getConfigDoing = false;

    /**
     * Start time from elapsedRealtime of the active withdrawal, or 0 when idle; each request keeps
     * a copy to recognise answers that belong to an older withdrawal.
     */
    private volatile long withdrawTTL = 0;
    private long lastFMAgentInit = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that creates this service, so
     * toasts and delayed config retries run on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected String getRequestAction() {
        return "osea/xigua/rewardExplain/v1";
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        isExpired = false;
        getConfigDoing = false;
        // The callback is cleared after use so one fetch answers it only once.
        if(withdrawConfigCallback != null){
            withdrawConfigCallback.onWithdrawConfigGet(config.data);
            withdrawConfigCallback = null;
        }


    }

    @Override
    protected void onUpdateConfigFailOver() {
        super.onUpdateConfigFailOver();
        getConfigDoing = false;
        if(withdrawConfigCallback != null){
            // On final failure the waiting caller still gets an answer, with null in place of the
            // config data.
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // refreshWithdrawConfig reuses these parameters, so every config request sends the amount
        // as it is at the time of sending.
        params.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
        return params;
    }

    public void getWithdrawConfig() {
        // Forces a fetch with no callback; the result only replaces the stored config.
        isExpired = true;
        getGameConfig(null);
    }

    public void getGameConfig(WithdrawConfigCallback withdrawConfigCallback) {
        if (System.currentTimeMillis() - lastFMAgentInit > FMAGENT_INIT_EXPERID){
            lastFMAgentInit = System.currentTimeMillis();
        }

        // Only the latest callback is kept: a second call while a fetch is running replaces the
        // earlier callback, and getConfigDoing stops a second request from being sent.
        if (isExpired()) {
            this.withdrawConfigCallback = withdrawConfigCallback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {
            getConfigDoing = false;
            this.withdrawConfigCallback = null;
            withdrawConfigCallback.onWithdrawConfigGet(config.data);
        }
    }

    @Override
    public boolean isExpired() {
        return isExpired;
    }

    public boolean hasWithdraw() {
        // Looks only at the first item. Example: user amount "5.0", balance "3", residue 1 gives
        // true; an amount equal to the balance gives false, because the check is strictly greater.
        if (config != null && config.data != null && config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 0) {
            WithdrawItemV3 item = config.data.withdrawConfigs.get(0);
            if (item != null && Double.parseDouble(XSBusiSdk.getUserAmount()) > Double.parseDouble(item.balance) && item.residue != 0) {
                return true;
            }
        }
        return false;
    }

    public int getControl(){
        try{
            // Returns the balance of the first item that is not time-limited (type other than 1),
            // parsed as an int. Any exception, such as a balance of "1.5" that Integer.parseInt
            // rejects, falls through to the local table.
            if (config != null&& config.data != null && config.data.withdrawConfigs != null && config.data.withdrawConfigs.size()>0){
                for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
                    if (config.data.withdrawConfigs.get(i).type!=1) {
                        return Integer.parseInt(config.data.withdrawConfigs.get(i).balance);
                    }
                }
            }
        }catch (Exception e){}
        return getControlLocal();
    }

    public static int getControlLocal(){
        // Maps the stored BUBBLE_COUNTRY string to a fixed value. Example: "3" gives 2100, while
        // an empty or unlisted value gives 750000.
        String bubbleCountry = DataCenter.getString("BUBBLE_COUNTRY", "");
        if (!TextUtils.isEmpty(bubbleCountry) && "2".equals(bubbleCountry)) {
            return 300;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "6".equals(bubbleCountry)) {
            return 300;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "3".equals(bubbleCountry)) {
            return 2100;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "4".equals(bubbleCountry)) {
            return 1500;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "5".equals(bubbleCountry)) {
            return 300;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "13".equals(bubbleCountry)) {
            return 3000;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "11".equals(bubbleCountry)) {
            return 600;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "12".equals(bubbleCountry)) {
            return 20000;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "17".equals(bubbleCountry)) {
            return 19200;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "16".equals(bubbleCountry)) {
            return 1020000;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "19".equals(bubbleCountry)) {
            return 10000;
        }
        if (!TextUtils.isEmpty(bubbleCountry) && "22".equals(bubbleCountry)) {
            return 3000;
        }
        return 750000;
    }

    private final String KEY_FIRST_300 = "first_300";

    public void report300(){
        if (config != null && config.data!= null){
            // The "Arrive" event is sent only while the stored flag is 0; the flag is set to 1
            // before sending, so later calls send nothing. No event is sent until config data has
            // loaded.
            if (DataCenter.getInt(KEY_FIRST_300, 0) == 0){
                DataCenter.putInt(KEY_FIRST_300, 1);
                Map<String, Object> params = new HashMap<>();
                params.put("redpackNum",XSBusiSdk.getSUCCCount());
                params.put("2048Count",XSBusiSdk.get2048Count());
                UnityNative.OnEvent("Arrive", new Gson().toJson(params));
            }
        }
    }

    public boolean hasWithdrawPrice() {
        if (config != null && config.data != null && config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 0) {
            WithdrawItemV3 item = config.data.withdrawConfigs.get(0);
            // Unlike hasWithdraw, which tests residue != 0, a negative residue also counts as used
            // up here.
            return item.residue<= 0;
        }
        return false;
    }

    public void getWithdrawRecord(int maxId, final WithdrawRecordCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("maxId", maxId);
        String action = "/withdraw/list";
        // Each of the three outcomes calls the callback with a WithdrawRecordList. Only the
        // success path has record data, and only that path remaps statuses; failures carry just a
        // code and a message.
        postRequest(action, params, new RequestHandler<WithdrawRecordList>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawRecordList response, String jsonString) {
                setRecordStatus(response);
                callback.onWithdrawRecordResult(response);
            }

            @Override
            public void onPostRequestFail(String action, int errorCode, String errorMsg) {
                WithdrawRecordList result = new WithdrawRecordList();
                result.code = "" + errorCode;
                result.msg = errorMsg;
                callback.onWithdrawRecordResult(result);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                WithdrawRecordList result = new WithdrawRecordList();
                result.code = code;
                result.msg = msg;
                callback.onWithdrawRecordResult(result);

            }
        });
    }

    /**
     * 将服务端记录状态归并为显示状态：4、5、10、11 -> 2；0、3 -> 6
     *
     * @param response
     */
    private void setRecordStatus(WithdrawRecordList response) {
        // Statuses outside the mapping keep their value. Example: 10 becomes 2, 3 becomes 6, and 7
        // stays 7.
        if (response != null && response.data != null) {
            for (WithdrawRecord record : response.data) {
                if (record.status == 4 || record.status == 5 || record.status == 10 || record.status == 11) {
                    record.status = 2;
                } else if (record.status == 0 || record.status == 3) {
                    record.status = 6;
                }
            }
        }
    }

    public void withdraw(int id, String channel, Map<String, String> params, final WithdrawCallback callback) {

        // Example: a withdrawal started at elapsed time 100000 ms and a new call at 150000 ms
        // gives 50000 < 90000, so the call only shows a toast and returns without calling its
        // callback. After 90 s the new call takes over, and the older request's late answer is
        // dropped by the token check.
        if (withdrawDoing) {
            long time = SystemClock.elapsedRealtime() - withdrawTTL;
            if (time < 90 * 1000) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SafeToast.show(XSBusi.context, ValreRaApplication.mApplication.getString(R.string.get_moneying), 0);
                    }
                });
                return;
            } else {
                XSSDKDebug.onError("ERROR_WITHDRAW_1008");
            }

        }

        withdrawDoing = true;
        withdrawTTL = SystemClock.elapsedRealtime();
        this.withdrawCallback = callback;
        withdrawItem = null;
        // getWithdrawItemById reads config.data.withdrawConfigs without null checks, so config
        // must be loaded before withdraw is called.
        withdrawItem = getWithdrawItemById(id);

        if (withdrawItem != null) {
            // A time-limited item with no residue is rejected without a request. daysUp 1 picks
            // the "come tomorrow" message, any other value picks the "already got" message. Both
            // refresh the config before the callback runs.
            if (hasTimeLimit(withdrawItem) && withdrawItem.residue == 0) {
                if (withdrawItem.daysUp == 1) {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, ValreRaApplication.mApplication.getString(R.string.come_tomorrow), true));
                    return;
                } else {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, ValreRaApplication.mApplication.getString(R.string.has_got_reward), true));
                    return;
                }
            }

            // Equality is allowed: a balance of "3.0" against an amount of 3.0 proceeds to the
            // request.
            if (Utils.getDoubleValue(withdrawItem.balance) <= ServiceManager.getService(GameDataService.class).getAmount()) {
                try {
                    Map<String, Object> rQParams = new HashMap<>();
                    rQParams.put("n", id);
                    rQParams.put("mobileInfo", UnityNative.GetDeviceInfo());
                    rQParams.put("phoneId", UtilsHelper.getAndroidid(ValreRaApplication.mApplication));
                    rQParams.put("flag", UnityNative.GetRandomId());
                    rQParams.put("targetOrg", channel);
                    rQParams.put("withdrawType", 1);
                    rQParams.put("networkName",IDT.getChannelAttr() );

                    // Caller parameters are copied after the fixed keys, so they replace any fixed
                    // key with the same name. "types" is put after the copy, so it is always
                    // "101".
                    for (String key : params.keySet()) {
                        rQParams.put(key, params.get(key));
                    }
                    rQParams.put("types", "101");

                    String action = "overs/withdraw";

                    // An answer that comes after a newer withdrawal took over is dropped, so it
                    // neither reaches the new caller nor ends its request.
                    final long requestTTL = withdrawTTL;
                    // Network failures finish without a config refresh, while server errors and
                    // successes refresh first.
                    postRequest(action, rQParams, new RequestHandler<WithdrawBeanV3>() {
                        @Override
                        public void onPostRequestSuccess(String action, WithdrawBeanV3 response, String jsonString) {
                            if (requestTTL != withdrawTTL) return;
                            sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, "" + response.msg, true));
                        }

                        @Override
                        public void onPostRequestFail(String action, int errorCode, String errorMsg) {
                            if (requestTTL != withdrawTTL) return;
                            onWithdrawReuqestError(errorMsg + "", false);
                        }

                        @Override
                        public void onPostRequestServerError(String action, String code, String msg) {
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
                    // Any exception while building or posting the request ends the withdrawal at
                    // once, without a refresh.
                    onWithdrawReuqestError(ValreRaApplication.mApplication.getString(R.string.withdraw_error), false);
                }
            } else {
                // Insufficient balance ends the withdrawal immediately, with no request and no
                // refresh.
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, ValreRaApplication.mApplication.getString(R.string.rest_not_enouth), false));
            }
        } else {
            // An id that matches no item in the loaded config ends here and refreshes config
            // before the callback.
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, ValreRaApplication.mApplication.getString(R.string.withdraw_error), true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
        }
    }

    /**
     * Clears the busy state and drops the callback before invoking it, so the callback can start a
     * new withdrawal that keeps its own callback. It is never called twice for one request.
     */
    private void onWithdrawComplete(WithdrawResult result) {
        withdrawDoing = false;
        // Resetting the token to 0 means an answer still carrying an earlier start time no longer
        // matches.
        withdrawTTL = 0;
        WithdrawCallback callback = withdrawCallback;
        this.withdrawCallback = null;
        withdrawItem = null;
        if (callback != null) {
            callback.onWithdrawResult(result);
        }
    }

    private WithdrawItemV3 getWithdrawItemById(int id) {
        // Returns the first item whose id matches, or null when none does.
        for (WithdrawItemV3 w : config.data.withdrawConfigs) {
            if (w.id == id) {
                return w;
            }
        }
        return null;
    }

    private void sendWithdrawResult(WithdrawResult result) {
        // With refresh set, the caller's callback waits until the config refetch succeeds or runs
        // out of attempts.
        if (result.refresh) {
            refreshWithdrawConfig(result, 3);
        } else {
            onWithdrawComplete(result);
        }
    }

    private void refreshWithdrawConfig(final WithdrawResult withdrawResult, final int retryCount) {
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<WithdrawConfigV3>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawConfigV3 response, String jsonString) {
                // Config is replaced directly rather than through onUpdateConfigSuccess, so
                // isExpired and any waiting config callback are left unchanged.
                config = response;
                restoreConfig();
                onWithdrawComplete(withdrawResult);
            }

            @Override
            public void onPostRequestFail(String action, int errorCode, String errorMsg) {
                // Starting from 3, attempts run with counts 3, 2 and 1: the first two retry after
                // 2 s and the last gives up, making three attempts in all. The withdrawal result
                // is delivered either way.
                if (retryCount - 1 > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
                }
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                // Server errors follow the same retry schedule as network failures.
                if (retryCount - 1 > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
                }
            }
        });
    }


    private boolean hasTimeLimit(WithdrawItemV3 item) {
        // Type 1 marks an item with a usage limit; withdraw checks its residue and getControl
        // skips it.
        return item.type == 1;
    }

    /**
     * Every error from the withdraw request reports code 1006, and the caller decides whether
     * config is refreshed first.
     */
    public void onWithdrawReuqestError(String msg, boolean refresh) {

        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, refresh));
    }
}
