/*
 * Plays ads through XSAdSdk under Robolectric and checks what the caller is told and what revenue
 * is reported. It also checks how a failed load and the cool-down between shows behave. Each test
 * first waits until all four mediation slots have loaded. Outcome records the callbacks, and
 * show() waits until one of them ends the show. adjust() reads the Adjust log lines, and
 * AdRevenueTest uses it too.
 */
package com.valvoria.bubble;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.loading.LoadingDialog;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.mediation.max.MaxAdID;
import com.valrera.android.xsbusi.XSAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AdsTest extends AppTestBase {

    /** What the caller of showAd was told, in order. */
    static class Outcome implements XSAdSdk.VideoRewardCallback {
        final List<String> got = new ArrayList<>();

        public void onAdPlay() { got.add("play"); }

        public void onAdOver() { got.add("over"); }

        public void onAdError() { got.add("error"); }

        public void onAdCD() { got.add("cd"); }

        /**
         * Any of these three ends a show; play alone does not, so waitFor keeps waiting while the
         * ad runs.
         */
        boolean ended() {
            return got.contains("over") || got.contains("error") || got.contains("cd");
        }
    }

    @Before
    public void slotsFilled() {
        // An eCPM above 0 marks a loaded slot, so every test starts with all four ready.
        waitFor(() -> MediationManger.getReward1Instance().getEcpm() > 0 && MediationManger.getFullInstance().getEcpm() > 0
                && MediationManger.getReward2Instance().getEcpm() > 0 && MediationManger.getFull2Instance().getEcpm() > 0);
    }

    /** The cool-down time outlives the test (and the clock starts again), so shows ignore it unless a test checks it. */
    private static Outcome start(String type, boolean cdIgnor) {
        AdData data = new AdData();
        data.setType(type);
        data.setCdIgnor(cdIgnor);
        Outcome outcome = new Outcome();
        XSAdSdk.showAd(data, outcome);
        return outcome;
    }

    private static List<String> show(String type, boolean cdIgnor) {
        Outcome outcome = start(type, cdIgnor);
        waitFor(outcome::ended);
        return outcome.got;
    }

    static List<String> adjust(String prefix) {
        List<String> found = new ArrayList<>();
        // Matches by prefix on messages logged under tag "Adjust", in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    @Test
    public void everySlotPlaysThenRewardsAndReportsRevenue() {
        // cdIgnor true lets the four shows follow each other without waiting out the cool-down.
        for (String type : asList(AdVideoHelper.REWARD_VIDEO, AdVideoHelper.REWARD_VIDEO2, AdVideoHelper.FULL_VIDEO, AdVideoHelper.FULL_VIDEO2)) {
            assertEquals(type, asList("play", "over"), show(type, true));
        }
        Outcome inter = new Outcome();
        XSAdSdk.showInterVideo("answer_insertion_1001_1", inter);
        waitFor(inter::ended);
        assertEquals(asList("play", "over"), inter.got);

        // each impression (price 0.01) reaches the eCPM average, Adjust and Firebase
        assertEquals(5, AdVideoHelper.getInstance().getVideoCount());
        String usd = " revenue=0.01 currency=USD network=";
        // Entries come in show order: the MAX reward unit, the Kwai rewarded unit, the MAX full
        // unit, the Kwai interstitial unit, and the MAX full unit again for the interstitial.
        assertEquals(asList(
                "trackAdRevenue applovin_max_sdk" + usd + "AppLovin unit=" + MaxAdID.getRewardAdId() + " placement=null",
                "trackAdRevenue publisher_sdk" + usd + "Kwai unit=rewarded_video placement=null",
                "trackAdRevenue applovin_max_sdk" + usd + "AppLovin unit=" + MaxAdID.getAdID(MaxAdID.FULL_VIDEO) + " placement=null",
                "trackAdRevenue publisher_sdk" + usd + "Kwai unit=interstitial_video placement=null",
                "trackAdRevenue applovin_max_sdk" + usd + "AppLovin unit=" + MaxAdID.getAdID(MaxAdID.FULL_VIDEO) + " placement=null"),
                adjust("trackAdRevenue"));
        // Only three of the five impressions give ad_impression, while all five give
        // Ad_Impression_Revenue.
        assertEquals(3, analytics("ad_impression").size());
        assertTrue(analytics("ad_impression").get(0).contains("value=0.01"));
        assertEquals(5, analytics("Ad_Impression_Revenue").size());

        // The Billow reward slot names its own placement as the ad source
        List<String> started = analytics("ad_start_play");
        assertEquals(5, started.size());
        // Index 1 and 3 are the second and fourth shows, reward_video2 and full_video2.
        assertTrue(started.get(1), started.get(1).contains("ad_source_id=" + MaxAdID.getKwaiRewardAdId() + ", ad_type=reward_video2"));
        assertTrue(started.get(3), started.get(3).contains("ad_source_id=" + MaxAdID.getKwaiFullAdId() + ", ad_type=full_video2"));
    }

    @Test
    public void failedLoadErrorsAndShowBeforeReadyWaitsBehindLoadingDialog() {
        String setting = "stub.ad." + MaxAdID.getRewardAdId();
        // The ad loaded before the property was set still plays; only the reload after it fails.
        System.setProperty(setting, "fail:204");
        try {
            // the ad shown reloads on close, and that load fails: the next show gets an error
            assertEquals(asList("play", "over"), show(AdVideoHelper.REWARD_VIDEO, true));
            assertEquals(asList("error"), show(AdVideoHelper.REWARD_VIDEO, true));
        } finally {
            // Cleared in finally so that a failing assertion does not leave later loads of this
            // unit failing.
            System.clearProperty(setting);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the dialog of the failed show closes

        Outcome outcome = start(AdVideoHelper.REWARD_VIDEO, true);
        // After one main-looper task the dialog is already up, and nothing has been reported yet.
        shadowOf(getMainLooper()).runOneTask();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        assertTrue(outcome.got.isEmpty());
        // The unit loads again without the property, and the waiting show then plays.
        waitFor(outcome::ended);
        assertEquals(asList("play", "over"), outcome.got);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The dialog closes within 100 ms of the show ending.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void secondShowWithinFiveSecondsGetsCoolDownUnlessIgnored() {
        assertEquals(asList("play", "over"), show(AdVideoHelper.REWARD_VIDEO, true));
        // 4 s after a show is still inside the 5 s cool-down.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(asList("cd"), show(AdVideoHelper.FULL_VIDEO, false));
        // Ignoring the cool-down lets the show play, and this play starts a new cool-down; the
        // next two shows are timed from it.
        assertEquals(asList("play", "over"), show(AdVideoHelper.FULL_VIDEO, true));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4999));
        // 4.999 s after that play the cool-down still holds; one more millisecond reaches 5 s and
        // the show plays.
        assertEquals(asList("cd"), show(AdVideoHelper.REWARD_VIDEO2, false));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(asList("play", "over"), show(AdVideoHelper.REWARD_VIDEO2, false));
    }
}
