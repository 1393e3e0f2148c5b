/*
 * Exercises LuckDrawServiceV3 against the stub server: loading the draw config, drawing prizes,
 * and keeping non-cash prizes in a pending list with an expiry. It also covers the warning when
 * the balance nears a pending prize and unlocking draws by score. Results reach the test as game
 * messages logged by the SDK. got waits for at least count messages of an event and parses the
 * newest one.
 */
package com.valvoria.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.TimeService;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class LuckDrawTest extends AppTestBase {
    /**
     * Draw action; the first test rewrites and deletes its answer file to produce a refusal, a
     * missing answer and a success without data.
     */
    private static final String DRAW = "osea/xigua/receive/v1";

    private final LuckDrawServiceV3 service = ServiceManager.getService(LuckDrawServiceV3.class);

    /**
     * Waits until at least count messages have arrived, then parses the last one; if more than
     * count arrived, it returns the newest, not the count-th.
     */
    private static JSONObject got(String event, int count) {
        waitFor(() -> gameGot(event).size() >= count);
        List<String> all = gameGot(event);
        return JSON.parseObject(all.get(all.size() - 1));
    }

    private void loadConfig() {
        // Must run before the config arrives, because the null check fails if the config is
        // already loaded.
        assertNull(service.getLuckDrawConfig());
        waitFor(() -> !gameGot("luckydraw_config").isEmpty());
    }

    @Test
    public void drawCreditsCashAndKeepsOtherPrizesPendingForTenMinutes() {
        loadConfig();
        JSONArray rewards = JSON.parseArray(gameGot("luckydraw_config").get(0));
        assertEquals(6, rewards.size());
        assertEquals("50000", rewards.getJSONObject(1).getString("rewardValue"));
        assertEquals(6, service.getLuckDrawConfig().size());

        // type 2 waits in the pending list
        long before = ServiceManager.getService(TimeService.class).getCurrentTime();
        // Two calls in a row yield a single lucky_result, as the count of two after the next draw
        // shows.
        service.luckDraw();
        service.luckDraw();
        JSONObject result = got("lucky_result", 1);
        assertEquals(0, result.getIntValue("code"));
        assertEquals(2, result.getIntValue("rewardId"));
        assertEquals(2, result.getIntValue("rewardType"));
        assertEquals("50000", result.getString("rewardValue"));
        List<LuckDrawReward> pending = service.getLuckDrawRewardList();
        assertEquals(1, pending.size());
        // The expiry is ten minutes after the draw, 600000 ms, with up to 10 s allowed between
        // reading the clock and the answer.
        long expiry = pending.get(0).expireTimeStamp - before;
        assertTrue(expiry >= 600000 && expiry < 610000);
        // A pending prize leaves the balance untouched.
        assertEquals("0", XSBusiSdk.getUserAmount());
        got("withdraw_redot", 1);
        assertTrue(analytics("lucky_draw").get(0).contains("luckyType=2"));

        // type 1 goes to the balance
        answer(DRAW, "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"rewardId\":1,\"rewardType\":1,"
                + "\"rewardValue\":\"1000\",\"balance\":\"1000\"}}");
        service.luckDraw();
        assertEquals(1, got("lucky_result", 2).getIntValue("rewardType"));
        assertEquals("1000", XSBusiSdk.getUserAmount());
        assertTrue(got("refresh_account", 1).toString().contains("1000"));
        assertEquals(1, service.getLuckDrawRewardList().size());
        // Still two results: the back-to-back draws earlier gave only one.
        assertEquals(2, gameGot("lucky_result").size());

        // the server down or refusing
        answer(DRAW, "{\"code\":\"500\",\"msg\":\"x\"}");
        service.luckDraw();
        result = got("lucky_result", 3);
        // An error code ends as code -1 and carries the server's msg.
        assertEquals(-1, result.getIntValue("code"));
        assertEquals("x", result.getString("msg"));
        new File(DATA, "osea_xigua_receive_v1.json").delete();
        service.luckDraw();
        // With the answer file deleted, the draw still reports -1.
        assertEquals(-1, got("lucky_result", 4).getIntValue("code"));
        answer(DRAW, "{\"code\":\"0\",\"msg\":\"\"}");
        service.luckDraw();
        // A success code without data counts as a failure too.
        assertEquals(-1, got("lucky_result", 5).getIntValue("code"));
        // None of the failures changed the balance credited by the cash draw.
        assertEquals("1000", XSBusiSdk.getUserAmount());
    }

    @Test
    public void expiredPendingPrizesAreDroppedAndNearOnesWarn() {
        long now = ServiceManager.getService(TimeService.class).getCurrentTime();
        DataCenter.putString("lucky_draw_rewards", "[{\"rewardId\":2,\"rewardType\":2,\"rewardValue\":\"50000\","
                + "\"expireTimeStamp\":" + (now + 60000) + "},{\"rewardId\":4,\"rewardType\":2,"
                + "\"rewardValue\":\"100000\",\"expireTimeStamp\":" + (now - 1) + "},{\"rewardId\":1,\"rewardType\":1,"
                + "\"rewardValue\":\"46000\",\"expireTimeStamp\":" + (now + 60000) + "}]");
        // Reading the list drops the entry that expired 1 ms ago and writes the rest back to the
        // store; the cash entry is kept, so two remain, in their stored order.
        List<LuckDrawReward> pending = service.getLuckDrawRewardList();
        assertEquals(2, pending.size());
        assertEquals(2, pending.get(0).rewardId);
        assertFalse(DataCenter.getString("lucky_draw_rewards", "").contains("100000"));

        // warningDiffAmount 5000: a pending 50000 warns from a balance of 45000; cash (type 1) never
        GameDataService data = ServiceManager.getService(GameDataService.class);
        // The cash entry of 46000 would warn from 41000 if it counted, and 44999 is above that; so
        // the silence at 44999 shows that only the 50000 prize is compared.
        data.onReward(1001, "1", "44999");
        assertFalse(service.isWarning());
        data.onReward(1001, "1", "45000");
        assertTrue(service.isWarning());
    }

    @Test
    public void scoreUnlocksDrawsAtTheRulesThresholds() {
        // before the config: a new player's 150 against the default 400
        assertEquals(400, service.getNextDrawScore());
        assertEquals(150, service.getScore());
        service.checkLuckyDrawChance();
        loadConfig();
        // rules: draws 1-3 need 100 each, from draw 4 on 200 more each
        assertEquals(100, service.getNextDrawScore());
        assertEquals(100, service.getScore());
        service.checkLuckyDrawChance();
        assertEquals(200, service.getNextDrawScore());
        assertEquals(150, service.getScore());
        // The score of 150 is below the 200 mark, so this check grants nothing.
        service.checkLuckyDrawChance();
        assertEquals(200, service.getNextDrawScore());
        // onScore also sends lucky_withdrawal_score to the game.
        service.onScore(300);
        got("lucky_withdrawal_score", 1);
        assertEquals(200, service.getScore());
        // Two checks pass the 200 and 300 marks, which raises the next mark to 500.
        service.checkLuckyDrawChance();
        service.checkLuckyDrawChance();
        assertEquals(500, service.getNextDrawScore());
        assertEquals(450, service.getScore());
        // A score of 450 is below 500, so the mark stays.
        service.checkLuckyDrawChance();
        assertEquals(500, service.getNextDrawScore());
    }
}
