/*
 * Runs the lucky draw on top of BaseService with a LuckDrawConfig. It fetches the reward config,
 * posts draw requests and keeps a persisted draw count, a game score, a reached-threshold count
 * and a list of pending rewards in DataCenter. Results reach the game through BridgeHelper
 * callbacks and UnityNative events. Score thresholds come from InitConfigService rules and are
 * cumulative: getScore caps the stored score at the next threshold, and checkLuckyDrawChance
 * advances the reached count once that threshold is met. Rewards of type 2 wait in a pending list,
 * expire ten minutes after they are won and are pruned whenever the list is read.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.LuckDraw;
import com.valrera.android.xsbusi.module.LuckDrawConfig;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.LuckyDrawRules;
import com.valrera.android.xsbusi.utils.BigDecimalUtil;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LuckDrawServiceV3 extends BaseService<LuckDrawConfig> {
    /**
     * Set when config was requested while expired, so that the next successful update pushes the
     * rewards to the game once.
     */
    private boolean isGetConfig;

    @Override
    protected String getRequestAction() {
        return "dtbsf/configs/v2";
    }

    @Override
    protected boolean isExpired() {
        return expired;
    }

    /**
     * Starts true and is cleared only by a successful update, and nothing in this class sets it
     * back. The first getLuckDrawConfig call therefore returns null and triggers a fetch.
     */
    private boolean expired = true;
    /**
     * Guards against overlapping draws: it is set before the request and cleared in every
     * callback.
     */
    private boolean isReq = false;

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
        if (isGetConfig) {
            isGetConfig = false;
            BridgeHelper.getBridge().XSSdkCallback("luckydraw_config", JSON.toJSONString(config.data.rewards));
        }
    }

    /**
     * Returns null while the config is expired and starts a refresh, so callers must handle null.
     * The refreshed rewards then reach the game as "luckydraw_config".
     */
    public List<LuckDrawReward> getLuckDrawConfig() {
        if (isExpired()) {
            isGetConfig = true;
            checkConfigUpdate();
            reportConfigError();
            return null;
        }

        return config.data.rewards;
    }

    public void luckDraw() {
        if (isReq) {
            return;
        }
        isReq = true;
        innerLuckDraw();
    }

    private void innerLuckDraw() {
        // The request carries the draw number being made, the stored successful-draw count plus
        // one, so after 3 successful draws it sends 4.
        int rewardCount = getLuckyDrawCount() + 1;
        Map<String, Object> taskParams = new HashMap<>();
        taskParams.put("rewardCount", rewardCount);
        taskParams.put("types", 12);
        postRequest("osea/xigua/receive/v1", taskParams, new RequestHandler<LuckDraw>() {

            @Override
            public void onPostRequestSuccess(String action, LuckDraw luckDrawResp, String rawData) {
                isReq = false;
                // A response without data is reported as a failure with code -1 and rewardId -1,
                // and the draw count is not incremented.
                if (luckDrawResp.data == null) {
                    BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(new LuckDrawResult(-1, "Lottery failed, please try again", -1)));
                    return;
                }
                // The count grows only on a successful draw with data, before the reward is
                // applied.
                addLuckyDrawCount();
                int rewardId = luckDrawResp.data.rewardId;
                onLuckyReward(luckDrawResp);
                LuckDrawResult result = new LuckDrawResult(0, "Congratulations on winning the prize", rewardId);
                result.rewardType = luckDrawResp.data.rewardType;
                result.rewardValue = Utils.getFormatCountryValue(luckDrawResp.data.rewardValue);
                BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(result));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("num", String.valueOf(XSBusiSdk.getSUCCCount()));
                    jsonObject.put("amount", String.valueOf(XSBusiSdk.getUserAmount()));
                    jsonObject.put("luckyType", String.valueOf(luckDrawResp.data.rewardType));
                    // luckyPrice is rewardValue times the rate, for example "0.5" at rate 2 gives
                    // 1.0. A non-numeric value throws inside the try, so only this event is
                    // skipped, since lucky_result has already been sent.
                    jsonObject.put("luckyPrice", Utils.formatDoubleStr(Double.parseDouble(luckDrawResp.data.rewardValue) * XSBusiSdk.getRate()));
                    UnityNative.OnEventString("lucky_draw", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostRequestFail(String action, int code, String errorMessage) {
                isReq = false;
                BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(new LuckDrawResult(-1, errorMessage, -1)));
            }

            @Override
            public void onPostRequestServerError(String action, String errorJson, String errorMessage) {
                isReq = false;
                BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(new LuckDrawResult(-1, errorMessage, -1)));
            }
        });
    }

    public static final String KEY_GAME_SCORE = "key_game_score";

    /**
     * Counts score thresholds reached, while KEY_LUCKY_COUNT counts successful draws.
     */
    private static final String KEY_LUCKYDRAW_GOTCOUNT = "lucky_draw_get_count";
    private static final String KEY_LUCKY_COUNT = "luck_draw_count";

    private void addLuckyDrawCount() {
        int count = getLuckyDrawCount() + 1;
        DataCenter.putInt(KEY_LUCKY_COUNT, count);
    }

    private int getLuckyDrawCount() {
        return DataCenter.getInt(KEY_LUCKY_COUNT, 0);
    }

    /**
     * 根据不同配置,进行不同的奖励
     *
     * @param luckDraw
     */
    private void onLuckyReward(LuckDraw luckDraw) {
        // Type 1 is credited at once through GameDataService and the account is refreshed. Type 2
        // becomes a pending reward that expires at the TimeService time plus 600000 ms, and other
        // types get only the result callback.
        if (luckDraw.data.rewardType == 1) {
            ServiceManager.getService(GameDataService.class).onReward(1003, luckDraw.data.rewardValue, luckDraw.data.balance);
            XSBusiSdk.refreshAccount();
        } else if (luckDraw.data.rewardType == 2) {
            //加入待领取列表
            luckDraw.data.expireTimeStamp = ServiceManager.getService(TimeService.class).getCurrentTime() + 10 * 60 * 1000;
            addLuckDrawReward(luckDraw.data);
            HashMap<String, Object> map = new HashMap<>();
            // The wallet red-dot flag is taken from WithdrawServiceV5.hasWithdraw.
            map.put("isShow", ServiceManager.getService(WithdrawServiceV5.class).hasWithdraw());
            //更新首页钱包红点
            BridgeHelper.getBridge().XSSdkCallback("withdraw_redot", JSON.toJSONString(map));
        }
    }

    private static final String KEY_LUCKYDRAW_REWARD = "lucky_draw_rewards";
    /**
     * Lazily loaded cache of unexpired pending rewards, newest first, mirrored as JSON under
     * KEY_LUCKYDRAW_REWARD.
     */
    private LinkedList<LuckDrawReward> luckDrawRewards;

    /**
     * The first call reads storage, keeps unexpired entries and rewrites storage if any were
     * dropped; a parse exception leaves the list with whatever was added before it. Later calls
     * prune in place, and the live list is returned, so caller changes alter the cache. For
     * example, entries expiring at 1000 and 5000 read at time 3000 keep only the second and
     * rewrite storage.
     */
    public List<LuckDrawReward> getLuckDrawRewardList() {
        if (luckDrawRewards == null) {
            luckDrawRewards = new LinkedList<>();
            try {
                String json = DataCenter.getString(KEY_LUCKYDRAW_REWARD, "");
                List<LuckDrawReward> list = JSON.parseArray(json, LuckDrawReward.class);
                boolean needReset = false;
                if (list != null && !list.isEmpty()) {
                    for (LuckDrawReward drawDrawReward : list) {
                        // The comparison is strict, so an entry whose expiry equals the current
                        // time counts as expired.
                        if (ServiceManager.getService(TimeService.class).getCurrentTime() < drawDrawReward.expireTimeStamp) {
                            //没过期
                            luckDrawRewards.add(drawDrawReward);
                        } else {
                            //过期了
                            needReset = true;
                        }
                    }
                }
                if (needReset) {//有过期的,存储更新
                    DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
                }
            } catch (Exception e) {

            }

        }else{
            boolean needReset = false;
            Iterator<LuckDrawReward> iterator = luckDrawRewards.iterator();
            while (iterator.hasNext()){
                LuckDrawReward next = iterator.next();
                if (ServiceManager.getService(TimeService.class).getCurrentTime() < next.expireTimeStamp){
                    //未过期
                }else{
                    iterator.remove();
                    needReset = true;
                }
            }
            if (needReset) {//有过期的,存储更新
                DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
            }
        }
        return luckDrawRewards;
    }

    private void addLuckDrawReward(LuckDrawReward luckDrawReward) {
        // Loads and prunes the cache first, since luckDrawRewards is null before the first read.
        getLuckDrawRewardList();
        luckDrawRewards.addFirst(luckDrawReward);
        DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
    }


    /**
     * Needs loaded config. If the capped score has reached the threshold for the next count, that
     * count is stored, so it advances by at most one per call and the score is not consumed.
     */
    public void checkLuckyDrawChance() {
        if (config != null && config.data != null) {
            int count = getNextLuckyDrawGotCount();
            int needScore = getLuckyDrawMaxScoreValue(count);
            int currentScore = getScore();
            if (currentScore >= needScore) {
                DataCenter.putInt(KEY_LUCKYDRAW_GOTCOUNT, count);
            }
        }
    }

    /**
     * Reads the stored count and adds one without writing it back.
     */
    private int getNextLuckyDrawGotCount() {
        int count = DataCenter.getInt(KEY_LUCKYDRAW_GOTCOUNT, 0);
        return ++count;
    }

    public void onScore(int score) {
        // An unset score starts at 150, so a first call with 20 stores 170.
        DataCenter.putInt(KEY_GAME_SCORE, DataCenter.getInt(KEY_GAME_SCORE, 150) + score);
        //通知h5的分数变了
        BridgeHelper.getBridge().XSSdkCallback("lucky_withdrawal_score", "{}");
    }

    /**
     * The stored score is capped at the next threshold, so 500 stored against a threshold of 400
     * returns 400.
     */
    public int getScore() {
        int score = DataCenter.getInt(KEY_GAME_SCORE, 150);
        int nextScore = getNextDrawScore();
        if (score >= nextScore) {
            return nextScore;
        }
        return score;
    }

    public int getNextDrawScore() {
        if (config != null && config.data != null) {
            int count = getNextLuckyDrawGotCount();
            return getLuckyDrawMaxScoreValue(count);
        }
        // 400 is the fallback threshold while config is not loaded.
        return 400;
    }

    /**
     * Walks the rules in order, adding startScore for each draw index in a rule's
     * times[0]..times[1] range, and returns the running total when the index equals count. For
     * example, rules {[1,2], 100} and {[3,-1], 200} give 400 for count 3. A count outside every
     * range, or missing rules, gives Integer.MAX_VALUE, so the threshold is never reached.
     */
    private int getLuckyDrawMaxScoreValue(int count) {
        List<LuckyDrawRules> rulesList = ServiceManager.getService(InitConfigService.class).getLuckyDrawRules();
        if (rulesList != null && !rulesList.isEmpty()) {
            int threshold = 0;
            for (LuckyDrawRules luckyDrawRules : rulesList) {
                // A times[1] of -1 leaves the range without an upper bound.
                int upperBound = ((luckyDrawRules.times[1] != -1) ? luckyDrawRules.times[1] : Integer.MAX_VALUE);
                for (int i = luckyDrawRules.times[0]; i <= upperBound; i++) {
                    threshold += luckyDrawRules.startScore;
                    if (count == i) {
                        return threshold;
                    }
                }
            }
            return Integer.MAX_VALUE;//超出就是缺省的
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Returns true if any pending reward whose type is not 1 exceeds the user amount by no more
     * than the configured warning difference. For example, a value of 5.0 against an amount of 4.0
     * with a difference of 2 gives 1.0 <= 2, so true.
     */
    public boolean isWarning(){
        List<LuckDrawReward> list = ServiceManager.getService(LuckDrawServiceV3.class).getLuckDrawRewardList();
        if (list != null && list.size()>0) {
            for (int i=0;i<list.size();i++){
                // A non-numeric reward value or user amount throws NumberFormatException out of
                // this method.
                double value1 = Double.parseDouble(list.get(i).rewardValue);
                double value2 = Double.parseDouble(XSBusiSdk.getUserAmount());
                if (BigDecimalUtil.sub(value1, value2) <= ServiceManager.getService(InitConfigService.class).getWarningDiffAmount() && list.get(i).rewardType!=1) {
                    return true;
                }
            }
        }
        return false;
    }
}
