/*
 * Runs a merge-triggered reward cycle against a remote server and reports each step to the game
 * through the bridge. syntheticCheck counts merges down with a persisted counter; at zero it calls
 * getWinRewardConfig, which stores a RedPacketRewardConfig in rewardConfigMap and sends
 * "redpacket_config". A claim (handleRedPacketClick) may first show a reward or full-screen video
 * ad, then getRedPacketReward posts the draw request and sends "redpacket_got". The flags
 * isGetConfig and DOINGRWARD and the set rewardDoingMap keep fetches and claims from overlapping.
 * Success counts, daily counts, the forced-ad schedule and the bear and 2048 counters persist in
 * DataCenter.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Config type for BaseService is RedPacketConfigV2; this class also keeps per-reward state outside
 * that config.
 */
public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {

    private volatile boolean redPacketOpen;

    /**
     * Starts true so the base service treats the config as stale until the first successful
     * update; nothing in this class sets it back to true.
     */
    private boolean expired = true;


    @Override
    protected boolean isExpired() {
        return expired;
    }

    /**
     * DataCenter key for the 2048 counter, incremented only after the server accepts a report in
     * report2048.
     */
    public static final String KEY_2048_COUNT = "2048_count";

    /**
     * DataCenter flag key; holds 1 once the balance-threshold event has been sent by
     * onRedPacketEvent.
     */
    private static final String KEY_300_REPORT = "REPORT_300";


    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    @Override
    protected String getRequestAction() {
        // Action path the base class uses when it requests this service's config.
        return "base/tv/config/v4";
    }

    /**
     * Serializes the inherited config with fastjson; a null config serializes as JSON null.
     */
    public String getConfig() {
        return JSON.toJSONString(config);
    }

    /**
     * Configs that were fetched but not yet drawn, keyed by configId; an entry is removed only
     * after a draw returns both an amount and a balance, so a failed draw can be retried with the
     * same id.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    /**
     * Ids of configs whose claim is in progress; added before an ad or draw starts and removed on
     * ad error, ad cooldown or any draw response.
     */
    private Set<String> rewardDoingMap = new HashSet<>();
    /**
     * Main-looper handler used to defer a no-ad claim onto the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a fetched reward waits to be claimed; syntheticCheck does nothing while it is
     * set. It is cleared on every fetch failure, when a draw starts, and on the claim error paths.
     */
    private volatile boolean isGetConfig = false;

    /**
     * isBusiOpen is read once, on the first syntheticCheck, and cached in isBusiness for the
     * lifetime of this object.
     */
    private volatile boolean isGotBusiness = false;
    private volatile boolean isBusiness = false;

    /**
     * Success count of the fetch in progress, or -1 when none; both callback senders reset it so
     * the next fetch for the same count is not treated as a duplicate.
     */
    private int DOINGRWARD = -1;


    /**
     * Persists the total success count; it is written when a config fetch succeeds and again after
     * a successful draw.
     */
    public void setSUCCCount(int count) {
        DataCenter.putInt(KEY_SUC_COUNT, count);
    }


    public int getSUCCCOUNT() {
        return DataCenter.getInt(KEY_SUC_COUNT,0);
    }

    public int getWithdrawLimit() {
        return 0;
    }

    private void sendWinRedPacketConfigCallback(RedPacketConfigResult r) {
        // Reset before sending so a listener that reacts by starting a new fetch is not rejected
        // as a duplicate.
        DOINGRWARD = -1;
        BridgeHelper.getBridge().XSSdkCallback("redpacket_config", JSON.toJSONString(r));
    }


    /**
     * Synchronized so the read-decrement-write of the persisted countdown is not interleaved
     * between callers. Example with a rate of 3: the stored -1 becomes 2 on the first call, then
     * 1, then 0, which triggers a fetch and stores a fresh rate for the next cycle, so every third
     * merge fetches.
     */
    public synchronized void syntheticCheck() {
        if(!isGotBusiness){
            isGotBusiness = true;
            isBusiness = XSBusiSdk.isBusiOpen();
        }
        if(!isBusiness){
            return;
        }
        // While a reward is pending the countdown does not advance.
        if (isGetConfig) return;
        int remaining_count = DataCenter.getInt(KEY_REMAINING_COUNT, -1);
        if (remaining_count == -1) {
            remaining_count = getCombineRateNew() - 1;
        } else {
            remaining_count--;
        }
        // Using <= 0 also triggers at once when the first rate is 1, since 1 - 1 gives 0. Source 7
        // is used only while no success has been recorded yet.
        if (remaining_count <= 0) {
            isGetConfig = true;
            DataCenter.putInt(KEY_REMAINING_COUNT, getCombineRateNew());
            getWinRewardConfig(getSUCCCOUNT() <= 0 ? 7 : 1);
        } else {
            DataCenter.putInt(KEY_REMAINING_COUNT, remaining_count);
        }
    }

    /**
     * Picks the first combine rule whose success window contains the current success count, where
     * -1 marks an open end. Rules whose type is neither 1 nor 2 are passed over, and 3 is returned
     * when no rule applies or the list is empty.
     */
    private int getCombineRateNew() {
        List<CombineRule> combineRules = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if (combineRules == null || combineRules.isEmpty()) return 3;
        int suc = getSUCCCOUNT();
        for (CombineRule rule : combineRules) {
            // Example: with 5 successes, a window of [3,-1] matches and a window of [0,4] is
            // skipped because 4 < 5.
            if ((rule.times[0] != -1 && rule.times[0] > suc) || (rule.times[1] != -1 && rule.times[1] < suc)) {
                continue;
            }
            // Type 1 is a fixed rate. For type 2, rate must be positive for nextInt. If rate2 <=
            // rate the result is 1..rate; if they differ by 1 it is rate or rate2; otherwise it is
            // rate..rate2-1, for example 3, 4 or 5 for rate 3 and rate2 6.
            if (rule.type == 1) {
                return rule.rate;
            } else if (rule.type == 2) {
                if (rule.rate2 - rule.rate <= 0) {
                    return new Random().nextInt(rule.rate) + 1;
                } else if (rule.rate2 - rule.rate == 1) {
                    return new Random().nextInt(rule.rate2 - rule.rate + 1) + rule.rate;
                } else {
                    return new Random().nextInt(rule.rate2 - rule.rate) + rule.rate;
                }
            }
        }
        return 3;
    }


    /**
     * @param source 1 间隔合成奖励  7 新手引导
     */
    public void getWinRewardConfig(int source) {
        // Source 3 only releases the pending flag and sends no callback.
        if (source == 3) {
            isGetConfig = false;
            return;
        }
        // Without a loaded config the fetch fails immediately with an error callback.
        if (!isConfigReady()) {
            isGetConfig = false;
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,
                    ValreRaApplication.mApplication.getString(R.string.red_package_config_error), null));
            return;
        }
        Map<String, Object> reqData = new HashMap<>();
        int times = getSUCCCOUNT();
        String action;
        if (source == 7 || source == 1) {
            // times is the success count this reward will produce, one past the persisted count.
            times++;
            // A fetch for the same count is already running, so this call releases the flag and
            // sends no callback.
            if (times == DOINGRWARD) {
                isGetConfig = false;
                return;
            }
            onRedPacketEvent("Money", source);
            DOINGRWARD = times;
            // The newcomer source is valid only for the first reward; later attempts get an error
            // carrying the already-got message.
            if (times > 1 && source == 7) {
                isGetConfig = false;
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,
                        ValreRaApplication.mApplication.getString(R.string.got_new_reward), null));
                return;
            }
            reqData.put("gateNumber", times);
            reqData.put("questionId", times);
            action = "osea/xigua/gate/reportV1";
        } else {
            reqData.put("redPackType", source);
            action = "xigua/redpack/info/show/v1";
        }
        // Copied into a final local because the anonymous handler cannot capture times, which is
        // reassigned above.
        final int finalTimes = times;
        postRequest(action, reqData, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketValue data, String extra) {
                // A response without a data body is reported the same way as a config error.
                if (data.data != null) {
                    // The success count advances at fetch time, so hasNewReward turns false and a
                    // repeat source 7 fetch is refused even before the draw.
                    setSUCCCount(finalTimes);
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    config.realSource = source;
                    // 1001 is the only source the draw method accepts; realSource keeps the
                    // request source for routing and for the draw endpoint.
                    config.source = 1001;
                    config.value = Utils.getFormatCountryValue(data.data.amount);
                    config.type = 3;
                    setDailyData();
                    if (source == 7 || source == 1) {
                        // With the flag on, the server's videoMultipleTag decides the extra
                        // reward; otherwise the local forced-ad schedule decides and also persists
                        // its progress.
                        if (ServiceManager.getService(InitConfigService.class).isQtsOpen()) {
                            config.hasExtraRewardv2 = data.data.videoMultipleTag == 1;
                        } else {
                            config.hasExtraRewardv2 = hasExtraReward(finalTimes);
                        }
                        if (config.hasExtraRewardv2) {
                            config.isFullVideo = isFullVideoMode(finalTimes);
                        }
                        config.times = finalTimes;
                        config.index = finalTimes;
                    } else {
                        // Rewards from other sources always offer the extra reward through a
                        // regular video.
                        config.hasExtraRewardv2 = true;
                        config.isFullVideo = false;
                    }
                    // The red UI is hidden only when the optimize-pop switch is on and
                    // huanChongStatus is false.
                    if ((XSBusiSdk.getOptimizePop() && !data.data.huanChongStatus )) {
                        config.showRedUI = false;
                    } else {
                        config.showRedUI = true;
                    }
                    config.nextLevelTitleCount = data.data.nextLevelTitleCount;
                    DataCenter.putInt(KEY_NEXT_LEVEL_COUNT,data.data.nextLevelTitleCount);
                    config.level = data.data.level;
                    // The level is written only when it changed.
                    if(DataCenter.getInt(KEY_USER_LEVEL,0) != data.data.level){
                        DataCenter.putInt(KEY_USER_LEVEL,data.data.level);
                    }
                    config.huanChongStatus = data.data.huanChongStatus;

                    // Stored so the later click can look the config up by its id.
                    rewardConfigMap.put(config.configId, config);
                    // isGetConfig stays set on success, which pauses syntheticCheck until the
                    // claim starts.
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", config));
                } else {
                    isGetConfig = false;
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,
                            ValreRaApplication.mApplication.getString(R.string.red_package_config_error), null));
                }
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                isGetConfig = false;
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,
                        ValreRaApplication.mApplication.getString(R.string.red_package_config_error), null));
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                isGetConfig = false;
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, msg, null));
            }
        });

    }

    /**
     * Same window match as getCombineRateNew, but it returns the first match's fixed rate whatever
     * its type and defaults to 5; only the combine tip uses it.
     */
    private int getCombineRate() {
        List<CombineRule> combineRules = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if (combineRules == null || combineRules.isEmpty()) return 5;
        int suc = getSUCCCOUNT();
        for (CombineRule rule : combineRules) {
            if ((rule.times[0] != -1 && rule.times[0] > suc) || (rule.times[1] != -1 && rule.times[1] < suc)) {
                continue;
            }
            return rule.rate;
        }
        return 5;
    }

    public void checkNextRedPacketCombineCount(){
        checkNextRedPacketCombineCount(getCombineRate());
    }

    /**
     * Sends ShowCombineTip with diff when diff is one of the configured tip values, otherwise with
     * 0. For example, tips [5,10] and diff 5 send 5, and diff 3 sends 0. The try blocks exist
     * because JSONObject.put declares a checked JSONException.
     */
    private void checkNextRedPacketCombineCount(int diff) {
        int[] combineTips = ServiceManager.getService(InitConfigService.class).getCombineTip();
        if (combineTips != null && combineTips.length > 0) {
            for (int tips : combineTips) {
                if (diff == tips) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("diff", diff);
                        BridgeHelper.getBridge().XSSdkCallback("ShowCombineTip", obj.toString());
                    } catch (Exception e) {
                        // ignore
                    }
                    return;
                }
            }
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("diff", 0);
            BridgeHelper.getBridge().XSSdkCallback("ShowCombineTip", obj.toString());
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Decides whether reward number count forces an extra-reward ad, using rules whose windows
     * contain count. The last forced point is persisted as "windowStart_index_count". The first
     * rule that returns true wins; a matching rule that does not force lets later rules be tried.
     */
    private boolean hasExtraReward(int count) {
        List<AdRule> forceCfgs = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if (forceCfgs == null || forceCfgs.isEmpty()) return false;
        for (AdRule adRule : forceCfgs) {
            if ((adRule.times[0] == -1 || count >= adRule.times[0])
                    && (adRule.times[1] == -1 || count <= adRule.times[1])) {
                int lastTimes = -1;
                int lastForce = -1;
                int lastCount = 0;
                String lastForceStr = getLastForce();
                if (!TextUtils.isEmpty(lastForceStr)) {
                    // Parses the three fields written by saveLastForce.
                    String[] args = lastForceStr.split("_");
                    lastTimes = Utils.getIntValue(args[0]);
                    lastForce = Utils.getIntValue(args[1]);
                    lastCount = Utils.getIntValue(args[2]);
                }
                // Same window as last time: the position in the rate array advances cyclically,
                // and the next forced count is the last forced count plus that rate. Example with
                // window [1,-1] and rates [3,5]: force at 3, then at 3+5=8, then at 8+3=11.
                if (lastTimes == adRule.times[0]) {
                    int nextForce = lastForce + 1;
                    if(nextForce>adRule.rate.length-1){
                        nextForce = 0;
                    }
                    if (count >= lastCount + adRule.rate[nextForce]) {
                        saveLastForce(adRule.times[0], nextForce, count);
                        return true;
                    }
                } else {
                    // First force in a window comes rate[0] rewards after the window starts; with
                    // a start of 1 and rate[0] of 3 that is count 3.
                    if (count >= adRule.times[0] + adRule.rate[0] - 1) {
                        saveLastForce(adRule.times[0], 0, count);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";

    /**
     * Format read back by hasExtraReward through getLastForce.
     */
    private void saveLastForce(int forceTime, int index, int lastCount) {
        DataCenter.putString(LAST_FORCE_INFO, forceTime + "_" + index + "_" + lastCount);
    }

    private String getLastForce() {
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    /**
     * Full-screen video is used only up to the reward count returned by getFullVideo3.
     */
    private boolean isFullVideoMode(int count) {
        if (!isConfigReady()) return false;
        return count <= XSBusiSdk.getFullVideo3();
    }


    /**
     * With needAd false the claim is deferred to the main thread, and getRedPacketReward(configId)
     * may still show an ad when the config has the extra reward. With needAd true a video plays
     * first unless realSource is 7.
     */
    public void handleRedPacketClick(final String configId, boolean needAd) {
        if (!needAd) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getRedPacketReward(configId);
                }
            });
            return;
        }
        final RedPacketRewardConfig config = rewardConfigMap.get(configId);
        // Unknown id: only the pending flag is released, and no callback is sent.
        if (config == null) {
            isGetConfig = false;
            return;
        }
        rewardDoingMap.add(configId);
        //真正区分来源与广告类型
        if (config.realSource == 7) {
            // Source 7 rewards are drawn at once without a video bonus.
            getRedPacketReward(config, false, false, 0);
        } else {
            AdData data = new AdData();
            data.setId(config.realSource + "");
            data.setSource(config.realSource + "");
            data.setType("reward_video");
            data.setRedPacket(true);
            XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
                @Override
                public void onAdPlay() {
                    BridgeHelper.getBridge().XSSdkCallback("reward_video_play", "{}");
                }

                @Override
                public void onAdOver() {
                    // Finished ad: draw with hadVideo true and ad kind 1.
                    getRedPacketReward(config, true, false, 1);

                }

                @Override
                public void onAdError() {
                    rewardDoingMap.remove(configId);
                    isGetConfig = false;
                    // The toast needs a live main activity; the reward is still drawn, without the
                    // video bonus.
                    if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                        SafeToast.show(XSBusi.context, AdVideoHelper.mainActivity.get().getString(R.string.video_fail), 1);
                    }
                    getRedPacketReward(config, false, false, 0);
                }

                @Override
                public void onAdCD() {
                    isGetConfig = false;
                    rewardDoingMap.remove(configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-3, "", configId, 1, "0", config.realSource));
                }
            });
        }
    }


    /**
     * Claim entry used when the no-ad path runs on the main thread. Configs without the extra
     * reward are drawn directly; otherwise a video is chosen and shown first.
     */
    private void getRedPacketReward(String configId) {
        final RedPacketRewardConfig config = rewardConfigMap.get(configId);
        if (config == null) {
            isGetConfig = false;
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1,
                    ValreRaApplication.mApplication.getString(R.string.not_found_red_config), configId, 1, "0", 1));
            return;
        }
        if (!config.hasExtraRewardv2) {
            getRedPacketReward(config, false, false, 0);
            return;
        }
        // A second click while a claim is running is rejected with the receiving message.
        if (rewardDoingMap.contains(configId)) {
            isGetConfig = false;
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1,
                    ValreRaApplication.mApplication.getString(R.string.red_receiving), configId, 1, "0", config.realSource));
            return;
        }
        // When huanChongStatus is set the claim is refused with an empty message and no ad is
        // shown.
        if (config.huanChongStatus) {
            isGetConfig = false;
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "", configId, 1, "0",config.realSource));
            return;
        }
        rewardDoingMap.add(configId);

        final AdData data = new AdData();
        data.setId(config.realSource + "");
        data.setSource(config.realSource + "");
        JSONObject biddingJson = new JSONObject();
        // Full-screen mode: when bidding is on, the second full instance is used only if its last
        // eCPM is strictly higher, and the choice is reported as BIDDING_RESULT. Full videos are
        // flagged to ignore the ad cooldown.
        if (config.isFullVideo) {
            if (XSBusiSdk.isBidding()) {
                IAdVideoService full = MediationManger.getFullInstance();
                IAdVideoService full2 = MediationManger.getFull2Instance();
                if (full2.getEcpm() > full.getEcpm()) {
                    data.setType("full_video2");
                } else {
                    data.setType("full_video");
                }
                try {
                    biddingJson.put("ad_cpm_max", String.valueOf(full.getEcpm()));
                    biddingJson.put("ad_cpm_kwai", String.valueOf(full2.getEcpm()));
                    biddingJson.put("ad_type", data.getType());
                    UnityNative.OnEventString("BIDDING_RESULT", biddingJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                data.setType("full_video");
            }
            data.setCdIgnor(true);
        } else {
            // Compares the last eCPM of four instances; the first pair wins ties with the second
            // pair, and within a pair the reward video wins ties. Example: reward 2.0, full 3.0,
            // reward2 2.5, full2 1.0 gives maxes 3.0 and 2.5, so full_video.
            if (XSBusiSdk.isBidding()) {
                //拉取上次竞价价格
                double full = MediationManger.getFullInstance().getEcpm();
                double reward = MediationManger.getReward1Instance().getEcpm();
                double kwfull = MediationManger.getFull2Instance().getEcpm();
                double kwreward = MediationManger.getReward2Instance().getEcpm();
                double maxDefault = Math.max(reward, full);
                double maxKwai = Math.max(kwreward, kwfull);
                if (maxKwai <= maxDefault) {
                    if (maxDefault == reward) {
                        data.setType("reward_video");
                    } else {
                        data.setType("full_video");
                    }
                } else {
                    if (maxKwai == kwreward) {
                        data.setType("reward_video2");
                    } else {
                        data.setType("full_video2");
                    }

                }
                try {
                    biddingJson.put("ad_cpm_max", String.valueOf(maxDefault));
                    biddingJson.put("ad_cpm_kwai", String.valueOf(maxKwai));
                    biddingJson.put("ad_type", data.getType());
                    UnityNative.OnEventString("BIDDING_RESULT", biddingJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                data.setType("reward_video");
            }
        }
        data.setRedPacket(true);
        XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
                BridgeHelper.getBridge().XSSdkCallback("reward_video_play", "{}");
            }

            @Override
            public void onAdOver() {

                // Ad kind 2 only for type exactly "full_video"; full_video2 and both reward types
                // pass 1.
                getRedPacketReward(config, true, true, "full_video".equals(data.getType()) ? 2 : 1);
            }

            @Override
            public void onAdError() {
                rewardDoingMap.remove(configId);
                isGetConfig = false;
                if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                    SafeToast.show(XSBusi.context, AdVideoHelper.mainActivity.get().getString(R.string.video_fail), 1);
                }
                getRedPacketReward(config, false, false, 0);
            }

            @Override
            public void onAdCD() {
                isGetConfig = false;
                rewardDoingMap.remove(configId);
                sendRedPacketRewardCallback(new RedPacketRewardResult(-3, "", configId, 1, "0", config.realSource));
            }
        });

    }

    /**
     * Fallback result with code -4 and a random id, posted 5 seconds after a draw request starts;
     * sendRedPacketRewardCallback cancels it, so it fires only if no result is sent in time.
     */
    private Runnable redPacketDoudiTask = new Runnable() {
        @Override
        public void run() {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-4,
                    ValreRaApplication.mApplication.getString(R.string.red_receiving), UUID.randomUUID().toString(), 1, "0"));
        }
    };
    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructs
     * this service.
     */
    private Handler mHandler = new Handler();

    /**
     * Draws the reward for a fetched config. The pending flag is released first, so merges count
     * down again while the draw is in flight.
     */
    private void getRedPacketReward(final RedPacketRewardConfig config, boolean hadVideo, final boolean isFullVideo, final int adKind) {
        isGetConfig = false;
        Map<String, Object> reqData = new HashMap<>();
        String action = "";
        if (config.source == 1001) {
            if (config.realSource == 1 || config.realSource == 7) {
                action = "osea/xigua/gate/rewardV1";
                reqData.put("gateNumber", config.times);
                reqData.put("questionId", config.index);

            } else {
                reqData.put("redPackType", config.realSource);
                action = "xigua/redpack/info/draw";
            }
            // Scheduled before the request; any later result callback removes it.
            mHandler.postDelayed(redPacketDoudiTask, 5000);
            // rewardType 1 tells the server a video was watched.
            reqData.put("rewardType", hadVideo ? 1 : 0);
            postRequest(action, reqData, new RequestHandler<RedPacketGetResult>() {
                @Override
                public void onPostRequestSuccess(String action, final RedPacketGetResult data, String extra) {
                    rewardDoingMap.remove(config.configId);
                    // With answer insertion on, a watched video at an insertion point only sets
                    // the ad-meet flag. The next draw then shows the interstitial, either at an
                    // insertion point or because that flag is set, and the flag is cleared first.
                    if (XSBusiSdk.isAnswerInsertion() && config.source == 1001) {
                        if (hadVideo && hasInsertionAd(config.times)) {
                            UnityNative.setAdMeet(true);
                        } else if (hasInsertionAd(config.times) || UnityNative.getAdMeet()) {
                            UnityNative.setAdMeet(false);
                            showInsertionAd(config.times);
                        }
                    }
                    // Missing amount or balance is reported as a network error, and the config
                    // stays in the map.
                    if (TextUtils.isEmpty(data.data.amount) || TextUtils.isEmpty(data.data.balance)) {
                        UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + config.source);

                        sendRedPacketRewardCallback(new RedPacketRewardResult(-1,
                                ValreRaApplication.mApplication.getString(R.string.network_error_check), config.configId, 1, "0", config.realSource));
                    } else {
                        // Only a complete draw removes the config; sources 1 and 7 also update the
                        // total and daily success counts.
                        rewardConfigMap.remove(config.configId);
                        if (config.realSource == 1 || config.realSource == 7) {
                            setSUCCCount(config.times);
                            addDailySUCCount();
                            reqData.put("amount", data.data.amount);
                        }
                        // Marks withdraw data stale, hands the amounts to GameDataService and
                        // refreshes the account before the result is sent.
                        WithdrawServiceV5.isExpired = true;
                        ServiceManager.getService(GameDataService.class).onReward(config.source,data.data.amount,data.data.balance);
                        XSBusiSdk.refreshAccount();
                        RedPacketRewardResult redPacketRewardResult = new RedPacketRewardResult(0, "", config.configId, 1,
                                Utils.getFormatCountryValue(String.valueOf(data.data.amount)),config.realSource);
                        redPacketRewardResult.huanChongStatus = config.huanChongStatus;
                        sendRedPacketRewardCallback(redPacketRewardResult);
                        onRedPacketRewardSuccess();
                    }
                }

                @Override
                public void onPostRequestFail(String action, int code, String msg) {
                    rewardDoingMap.remove(config.configId);
                    if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                        sendRedPacketRewardCallback(new RedPacketRewardResult(-1, AdVideoHelper.mainActivity.get().getString(R.string.network_error_check), config.configId, 1, "0",config.realSource));
                    } else {
                        sendRedPacketRewardCallback(new RedPacketRewardResult(-1, ValreRaApplication.mApplication.getString(R.string.network_error_check), config.configId, 1, "0",config.realSource));
                    }
                }

                @Override
                public void onPostRequestServerError(String action, String code, String msg) {
                    rewardDoingMap.remove(config.configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1, msg, config.configId, 1, "0",config.realSource));
                }
            });
        } else {//目前只支持这一种
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, ValreRaApplication.mApplication.getString(R.string.unsupport_red_package_type), config.configId, 1, "0",config.realSource));
        }

    }


    /**
     * Every draw result passes through here: it clears the duplicate guard, cancels the 5-second
     * fallback and sends "redpacket_got".
     */
    private void sendRedPacketRewardCallback(RedPacketRewardResult result) {
        DOINGRWARD = -1;
        redPacketOpen = false;
        mHandler.removeCallbacks(redPacketDoudiTask);
        BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
    }

    /**
     * Config is "limit_step" pairs separated by commas, with numeric fields and a non-null string.
     * The first pair whose limit is at least times applies; in the first segment times must be a
     * multiple of step, and later segments count from the previous limit. Example "10_5,30_4": 10
     * is true, 18 is true because (18-10)%4 is 0, and 31 matches no segment, so false.
     */
    private boolean hasInsertionAd(int times) {
        InitConfigService initConfigService = ServiceManager.getService(InitConfigService.class);
        String config = initConfigService.getInsertionConfig();
        if (config.length() > 0) {
            if (config.contains("_")) {
                String[] cArr = config.split(",");
                for (int i = 0; i < cArr.length; i++) {
                    String cc = cArr[i];
                    String[] value = cc.split("_");
                    int limit = Integer.parseInt(value[0]);
                    int step = Integer.parseInt(value[1]);
                    if (times <= limit) {
                        if (i == 0) {
                            return times % step == 0;
                        } else {
                            cc = cArr[i - 1];
                            value = cc.split("_");
                            limit = Integer.parseInt(value[0]);
                            return (times - limit) % step == 0;
                        }
                    }
                }
            }
        }
        return false;
    }


    private void showInsertionAd(final int right) {
        // Placement name carries the reward count.
        XSAdSdk.showInterVideo("answer_insertion_1001_" + right, null);
    }

    public boolean isConfigReady() {
        // Ready only when both the config and its data part are loaded.
        return config != null && config.data != null;
    }

    public boolean hasNewReward() {
        // True only while no success has been persisted.
        return getSUCCCOUNT() == 0;
    }

    /**
     * Sends an analytics event with source, success count and balance. The first time the amount
     * exceeds getBubbleAmounnt it adds FLAG300 and the video count, and persists the flag so this
     * happens once. Any exception is ignored.
     */
    public void onRedPacketEvent(String event, int source) {
        try {
            JSONObject json = new JSONObject();
            json.put("source", source + "");
            json.put("redCount", getSUCCCOUNT() + "");
            json.put("balance", ServiceManager.getService(GameDataService.class).getAmountString());
            if(ServiceManager.getService(GameDataService.class).getAmount()>XSBusiSdk.getBubbleAmounnt() && !hasReport300()){
                json.put("FLAG300","1");
                json.put("VIDEO",AdVideoHelper.getInstance().getVideoCount()+"");
                setReport300();
            }
            UnityNative.OnEventString(event, json.toString());
        } catch (Exception e) {

        }

    }

    private boolean hasReport300(){
        return DataCenter.getInt(KEY_300_REPORT,0)==1;
    }

    public void setReport300(){
        DataCenter.putInt(KEY_300_REPORT,1);
    }

    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";
    private static final String KEY_REMAINING_COUNT = "remaining_count";
    private static final String KEY_DAILY_TASK = "DAILY_TASK_INDEX";
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";
    /**
     * Day stamp format compared as strings for daily resets; dates come from TimeService time, not
     * the device clock.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    /**
     * Returns 0 on a new day, because checkDailyData clears the stored count first.
     */
    public int getDailySUCCount() {
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }


    /**
     * Increments after the daily reset check and stamps today's date.
     */
    public void addDailySUCCount() {
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, getDailySUCCount() + 1);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    public void refreshDailyInfo() {
    }

    /**
     * A missing or old date clears the daily success count and the daily task index; it does not
     * write the date, which callers do.
     */
    private synchronized void checkDailyData() {
        if (!sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())).equals(DataCenter.getString(KEY_DAILY_DATE, null))) {
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_TASK);
        }
    }

    /**
     * Run on each fetch success so the stored day is today before any draw is counted.
     */
    public void setDailyData() {
        checkDailyData();
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    public boolean hasDailyTaskDraw(int index) {
        return false;
    }

    private void onRedPacketRewardSuccess() {
        refreshDailyInfo();
    }

    private static final String KEY_BEAR_DATE = "key_bear_date";
    private static final String KEY_BEAR_COUNT = "key_bear_count";

    /**
     * The event name carries the daily count, so the third of a day sends "ONBEAR_3".
     */
    public void onBear() {
        addDailyBearCount();
        onRedPacketEvent("ONBEAR_" + getDailyBearCount(),0);
    }


    public void addDailyBearCount() {
        DataCenter.putInt(KEY_BEAR_COUNT, getDailyBearCount() + 1);
        DataCenter.putString(KEY_BEAR_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * On a new day both keys are removed, so the count restarts at 0.
     */
    public int getDailyBearCount() {
        if (!sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())).equals(DataCenter.getString(KEY_BEAR_DATE, null))) {
            DataCenter.remove(KEY_BEAR_COUNT);
            DataCenter.remove(KEY_BEAR_DATE);
        }
        return DataCenter.getInt(KEY_BEAR_COUNT, 0);
    }

    /**
     * Nothing is incremented locally here; report2048 does that only when the server accepts.
     */
    public void add2048Count() {
        report2048();

    }

    public int get2048Count() {
        return DataCenter.getInt(KEY_2048_COUNT, 0);
    }


    /**
     * On success: raises the 2048 counter, notifies the game, logs ONBEAR, raises the daily bear
     * count and refreshes withdraw configs, V7 and the bear check only when upgrade withdraw is
     * on. On failure nothing changes.
     */
    public void report2048() {
        postRequest("osea/xigua/reportSpecialGateCount", new HashMap<>(), new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean data, String extra) {
                DataCenter.putInt(KEY_2048_COUNT, DataCenter.getInt(KEY_2048_COUNT, 0) + 1);
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
                Map<String, Object> map = new HashMap<>();
                map.put("amount", XSBusiSdk.getUserAmount());
                map.put("red_count", XSBusiSdk.getSUCCCount());
                XSSdk.onEvent("ONBEAR", new Gson().toJson(map));
                onBear();
                WithdrawServiceV6.isExpired = true;
                ServiceManager.getService(WithdrawServiceV6.class).getGameConfig(null);
                if(XSBusiSdk.isUpgradeWithdraw()) {
                    ServiceManager.getService(WithdrawServiceV6.class).checkBearArrive();
                    WithdrawServiceV7.isExpired = true;
                    ServiceManager.getService(WithdrawServiceV7.class).getGameConfig(null);
                }
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {

            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {

            }
        });
    }

    /**
     * Level last saved by a config fetch, "0" before any.
     */
    public String getUserLevelStr(){
        return String.valueOf(DataCenter.getInt(KEY_USER_LEVEL,0));
    }

    /**
     * DataCenter keys for the level and for the next-level count that a config fetch saves.
     */
    public static String KEY_USER_LEVEL = "USER_LEVEL";
    public String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";

}
