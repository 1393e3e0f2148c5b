/*
 * Drives RedPacketServiceV3 through merge-triggered and level red packets and through claiming
 * them. It also covers the ads shown on a claim, bidding between ad sources, server failures, and
 * the combine rules read from the init config. nextPacket and claim make the same calls the game
 * makes and wait for the matching game message. They count the messages already logged, so
 * repeated calls in one test find the new one. Ad shows and bidding results are read from
 * analytics logs, and system properties set the stub ad prices. restoreAds clears those prices and
 * the ad-meet flag after each test.
 */
package com.valvoria.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.mediation.max.MaxAdID;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.TimeService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

public class RedPacketTest extends AppTestBase {
    /**
     * Report and claim actions; the failure test rewrites or deletes their answer files, named
     * with underscores for slashes.
     */
    private static final String REPORT = "osea/xigua/gate/reportV1";
    private static final String CLAIM = "osea/xigua/gate/rewardV1";

    private final RedPacketServiceV3 service = ServiceManager.getService(RedPacketServiceV3.class);

    @After
    public void restoreAds() {
        // Also called from the bidding test's finally block before reloading, so that reload picks
        // up the default prices.
        System.clearProperty("stub.ad." + MaxAdID.getKwaiRewardAdId());
        System.clearProperty("stub.ad." + MaxAdID.getKwaiFullAdId());
        UnityNative.setAdMeet(false);
    }

    /** The newest message the game got for the event, after waiting for the count-th one. */
    private static JSONObject got(String event, int count) {
        waitFor(() -> gameGot(event).size() >= count);
        List<String> all = gameGot(event);
        return JSON.parseObject(all.get(all.size() - 1));
    }

    /** Asks for the next level's packet and returns the config the game got. */
    private JSONObject nextPacket() {
        // Counts earlier configs so the wait is for a new one; the message text goes into the
        // assertion so a refused config shows its reason.
        int before = gameGot("redpacket_config").size();
        service.getWinRewardConfig(1);
        JSONObject result = got("redpacket_config", before + 1);
        assertEquals(result.toString(), 0, result.getIntValue("code"));
        return result.getJSONObject("config");
    }

    /** Claims the packet as the game does and returns the result the game got. */
    private JSONObject claim(JSONObject config) {
        // Counting first lets claim be called several times on one packet, each call waiting for
        // its own result.
        int before = gameGot("redpacket_got").size();
        service.handleRedPacketClick(config.getString("configId"), false);
        return got("redpacket_got", before + 1);
    }

    private static boolean shown(String adType) {
        return shows(adType) > 0;
    }

    private static long shows(String adType) {
        // The pattern needs a comma or closing brace after the type, so asking for one type does
        // not also count a longer type name that starts with it.
        return analytics("ad_start_play").stream().filter(p -> p.matches(".*ad_type=" + adType + "[,}].*")).count();
    }

    private static String text(int id) {
        // Reads the app's string resource, so failure messages are compared with the resource text
        // rather than a literal.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void mergesBringATutorialPacketThatIsClaimedIntoTheBalance() {
        // yesterday's daily count does not carry over into today's first packet
        long yesterday = ServiceManager.getService(TimeService.class).getCurrentTime() - 86400000L;
        DataCenter.putInt("SUC_DAILY_COUNT", 5);
        DataCenter.putString("SUC_DAILY_DATE", new SimpleDateFormat("yy-MM-dd").format(new Date(yesterday)));
        // the rule for 0 rewards counts 3 merges
        service.syntheticCheck();
        service.syntheticCheck();
        // Idling after two merges shows that no packet came early; the third merge completes the
        // rule's count of 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gameGot("redpacket_config").isEmpty());
        service.syntheticCheck();
        JSONObject result = got("redpacket_config", 1);
        assertEquals(0, result.getIntValue("code"));
        JSONObject config = result.getJSONObject("config");
        // Source 7 is the source that getWinRewardConfig(7) asks for further down, where it is
        // refused.
        assertEquals(7, config.getIntValue("realSource"));
        assertEquals(1, config.getIntValue("times"));
        assertEquals("1500", config.getString("value"));
        assertFalse(config.getBooleanValue("hasExtraRewardv2"));
        assertTrue(analytics("Money").get(0).contains("source=7"));
        // merges while the packet waits are not counted
        service.syntheticCheck();
        service.syntheticCheck();
        service.syntheticCheck();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gameGot("redpacket_config").size());

        JSONObject reward = claim(config);
        assertEquals(0, reward.getIntValue("code"));
        assertEquals(config.getString("configId"), reward.getString("configId"));
        assertEquals("1500", reward.getString("value"));
        assertEquals("16500", XSBusiSdk.getUserAmount());
        // The new balance of 16500 is also pushed to the game through refresh_account.
        assertTrue(got("refresh_account", 1).toString().contains("16500"));
        assertEquals(1, XSBusiSdk.getSUCCCount());
        assertEquals(1, service.getDailySUCCount());
        // after the first reward the tutorial source is refused; the countdown goes on at level 2
        service.getWinRewardConfig(7);
        // The refusal still counts as a redpacket_config message, so the next packet is the third
        // message.
        assertEquals(text(R.string.got_new_reward), got("redpacket_config", 2).getString("msg"));
        service.syntheticCheck();
        service.syntheticCheck();
        service.syntheticCheck();
        result = got("redpacket_config", 3);
        assertEquals(1, result.getJSONObject("config").getIntValue("realSource"));
        // Level 2 follows from the one packet claimed so far.
        assertEquals(2, result.getJSONObject("config").getIntValue("times"));
    }

    @Test
    public void videoBonusAndInterstitialsFollowTheirSteps() {
        // One packet counts as already claimed, so the next packet is level 2.
        service.setSUCCCount(1);
        // forceCfgs {times [1,-1], rate [2,3]}: bonus at level 2, then at 2 + 3; fullVideo3 2
        JSONObject config = nextPacket();
        assertEquals(2, config.getIntValue("times"));
        assertTrue(config.getBooleanValue("hasExtraRewardv2"));
        assertTrue(config.getBooleanValue("isFullVideo"));
        JSONObject reward = claim(config);
        assertEquals(0, reward.getIntValue("code"));
        assertTrue(shown("full_video"));
        // insertion "10_2,30_5": level 2 qualifies, but after a video the interstitial waits
        assertTrue(UnityNative.getAdMeet());
        assertFalse(shown("interstitial"));

        config = nextPacket();
        assertFalse(config.getBooleanValue("hasExtraRewardv2"));
        assertEquals(0, claim(config).getIntValue("code"));
        assertTrue(shown("interstitial"));
        // Showing the interstitial clears the ad-meet flag that the video left set.
        assertFalse(UnityNative.getAdMeet());

        config = nextPacket();
        // Level 4 has no bonus and shows the second interstitial.
        assertEquals(4, config.getIntValue("times"));
        assertFalse(config.getBooleanValue("hasExtraRewardv2"));
        assertEquals(0, claim(config).getIntValue("code"));
        assertEquals(2, shows("interstitial"));

        config = nextPacket();
        // Level 5, which is 2 + 3, brings the bonus back, this time as a reward video rather than
        // a full video.
        assertTrue(config.getBooleanValue("hasExtraRewardv2"));
        assertFalse(config.getBooleanValue("isFullVideo"));
        // past the ads' cool-down; equal prices favour MAX's reward video
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertEquals(0, claim(config).getIntValue("code"));
        assertTrue(shown("reward_video"));
        // Five packets in all, the one set at the start plus four claims today, hence the daily
        // count of 4.
        assertEquals(5, XSBusiSdk.getSUCCCount());
        assertEquals(4, service.getDailySUCCount());
    }

    @Test
    public void biddingPicksTheAdTypeByECPM() {
        // Both second-slot ad units are priced at 0.05, above the 0.01 that the finally block
        // waits to see restored.
        System.setProperty("stub.ad." + MaxAdID.getKwaiRewardAdId(), "0.05");
        System.setProperty("stub.ad." + MaxAdID.getKwaiFullAdId(), "0.05");
        MediationManger.getReward2Instance().preLoad();
        MediationManger.getFull2Instance().preLoad();
        // Compared with == because the prices come back exactly as set; the wait ends once both
        // preloads have finished.
        waitFor(() -> MediationManger.getReward2Instance().getEcpm() == 0.05
                && MediationManger.getFull2Instance().getEcpm() == 0.05);
        try {
            service.setSUCCCount(1);
            JSONObject config = nextPacket();
            assertTrue(config.getBooleanValue("isFullVideo"));
            assertEquals(0, claim(config).getIntValue("code"));
            // With a full-video packet, bidding records full_video2 as the chosen ad type.
            assertTrue(analytics("BIDDING_RESULT").get(0).contains("ad_type=full_video2"));

            DataCenter.remove("LAST_FORCE_INFO");
            // A count of 4 makes the next packet level 5, a reward-video bonus as in the previous
            // test.
            service.setSUCCCount(4);
            config = nextPacket();
            assertFalse(config.getBooleanValue("isFullVideo"));
            ShadowSystemClock.advanceBy(Duration.ofHours(1));
            assertEquals(0, claim(config).getIntValue("code"));
            assertTrue(analytics("BIDDING_RESULT").get(1).contains("ad_type=reward_video2"));
        } finally {
            // Runs even when an assertion fails, so the prices return to 0.01 and the next test
            // does not inherit the raised ones.
            restoreAds();
            MediationManger.getReward2Instance().preLoad();
            MediationManger.getFull2Instance().preLoad();
            waitFor(() -> MediationManger.getReward2Instance().getEcpm() == 0.01
                    && MediationManger.getFull2Instance().getEcpm() == 0.01);
        }
    }

    @Test
    public void serverErrorsEndAsFailedConfigsAndClaims() {
        answer(REPORT, "{\"code\":\"500\",\"msg\":\"x\"}");
        service.syntheticCheck();
        service.syntheticCheck();
        service.syntheticCheck();
        JSONObject result = got("redpacket_config", 1);
        // A refused report ends the three-merge packet as code -1 with the server's msg.
        assertEquals(-1, result.getIntValue("code"));
        assertEquals("x", result.getString("msg"));
        new File(DATA, "osea_xigua_gate_reportV1.json").delete();
        service.getWinRewardConfig(7);
        result = got("redpacket_config", 2);
        assertEquals(-1, result.getIntValue("code"));
        // With no answer file, the config fails with the red_package_config_error text.
        assertEquals(text(R.string.red_package_config_error), result.getString("msg"));
        answer(REPORT, "{\"code\":\"0\",\"msg\":\"\"}");
        service.getWinRewardConfig(7);
        // A success code without data is still a failed config.
        assertEquals(-1, got("redpacket_config", 3).getIntValue("code"));
        // No failure counted as a claimed packet.
        assertEquals(0, XSBusiSdk.getSUCCCount());

        // the same level asked twice while in flight gives one answer
        answer(REPORT, "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"amount\":\"1500\"}}");
        service.getWinRewardConfig(7);
        service.getWinRewardConfig(7);
        // Waits for the fourth message only; the final size check confirms that no fifth arrived.
        JSONObject config = got("redpacket_config", 4).getJSONObject("config");

        answer(CLAIM, "{\"code\":\"500\",\"msg\":\"y\"}");
        JSONObject reward = claim(config);
        assertEquals(-1, reward.getIntValue("code"));
        assertEquals("y", reward.getString("msg"));
        new File(DATA, "osea_xigua_gate_rewardV1.json").delete();
        // A missing answer file makes the claim fail with the network_error_check text.
        assertEquals(text(R.string.network_error_check), claim(config).getString("msg"));
        assertEquals("0", XSBusiSdk.getUserAmount());
        // Failed claims leave the balance and the daily count alone.
        assertEquals(0, service.getDailySUCCount());
        // the packet stays claimable
        answer(CLAIM, "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"amount\":\"1500\",\"balance\":\"1500\"}}");
        assertEquals(0, claim(config).getIntValue("code"));
        // Once claimed, the same configId is unknown, so a repeat claim gets not_found_red_config.
        assertEquals(text(R.string.not_found_red_config), claim(config).getString("msg"));
        // Still four configs: the duplicate request in flight produced no extra message.
        assertEquals(4, gameGot("redpacket_config").size());
    }

    @Test
    public void combineRulesSetTheCountdownAndTheTipAndDailyCountsResetOnANewDay() {
        // The first rule covers 5 to 10 rewards at rate 9, and the second starts at 0 with rate 2;
        // combineTip is [2].
        answer("osea/xigua/init/config", "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"busiOpen\":true,"
                + "\"combineTip\":[2],\"combineRules\":[{\"times\":[5,10],\"type\":1,\"rate\":9},"
                + "{\"times\":[0,-1],\"type\":1,\"rate\":2}]}}");
        InitConfigService init = ServiceManager.getService(InitConfigService.class);
        init.checkConfigUpdate();
        // the rule for 5 to 10 rewards does not hold 0 and is skipped
        waitFor(() -> init.getCombineRules().get(1).rate == 2);
        service.checkNextRedPacketCombineCount();
        // With no rewards, the rate-2 rule applies and the tip reports diff 2; the two merges
        // after it then bring the packet.
        assertEquals("{\"diff\":2}", gameGot("ShowCombineTip").get(0));
        service.syntheticCheck();
        service.syntheticCheck();
        got("redpacket_config", 1);
        answer("osea/xigua/init/config", "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"busiOpen\":true,\"combineTip\":[1]}}");
        init.checkConfigUpdate();
        // The new config has no combineRules, so the list empties and the tip then reports diff 0.
        waitFor(() -> init.getCombineRules().isEmpty());
        service.checkNextRedPacketCombineCount();
        assertEquals("{\"diff\":0}", gameGot("ShowCombineTip").get(1));

        SimpleDateFormat day = new SimpleDateFormat("yy-MM-dd");
        long now = ServiceManager.getService(TimeService.class).getCurrentTime();
        DataCenter.putInt("SUC_DAILY_COUNT", 5);
        DataCenter.putString("SUC_DAILY_DATE", day.format(new Date(now)));
        assertEquals(5, service.getDailySUCCount());
        DataCenter.putString("SUC_DAILY_DATE", day.format(new Date(now - 86400000L)));
        // The same count dated one day back reads as 0.
        assertEquals(0, service.getDailySUCCount());
        service.addDailySUCCount();
        // Counting starts again from 0, giving 1 after one add.
        assertEquals(1, service.getDailySUCCount());
    }
}
