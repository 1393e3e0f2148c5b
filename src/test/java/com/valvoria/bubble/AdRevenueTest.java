/*
 * Tests how displayed ad impressions and video plays are counted and reported. The checks read the
 * Adjust log lines, the analytics events and the DataCenter values those displays and plays leave.
 * Each test drives TenjinReprotManager or AdVideoHelper directly and moves the stored install time
 * or day to reach each case. Counts add up across all the displays of one test.
 */
package com.valvoria.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.TenjinReprotManager;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;

import java.util.List;

public class AdRevenueTest extends AppTestBase {
    private static final String FIRST_TIME = "TENJIN_BUBBLE_FIRST_TIME";
    private static final String KWAI_IAP = "trackEvent YOUR_KWAI_IAP_EVENT_TOKEN";

    private static void display(double revenue, int times) {
        for (int i = 0; i < times; i++) {
            TenjinReprotManager.getInstance().onAdDisplay(revenue, "AppLovin", "REWARDED");
        }
    }

    private static double value(String params) {
        // Takes the text after "value=" up to the next comma or brace, so "{value=0.011}" gives
        // 0.011.
        return Double.parseDouble(params.replaceAll(".*value=([^,}]+).*", "$1"));
    }

    @Test
    public void impressionMilestonesOnlyOnFirstDayEachOnceAndKwaiReportEveryTenth() {
        long first = DataCenter.getLong(FIRST_TIME, 0);
        // 25 hours before the stored first time puts the install more than a day back.
        long dayAgo = first - 25 * 60 * 60 * 1000L;
        // installed more than a day ago, attributed to another network: no milestone, no Kwai report
        DataCenter.putLong(FIRST_TIME, dayAgo);
        DataCenter.putString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, "Organic");
        display(0.001, 10);
        assertTrue(AdsTest.adjust("trackEvent").isEmpty());

        DataCenter.putLong(FIRST_TIME, first);
        DataCenter.putString(StatisticsHelper.KEY_ATTRIBUTION_ADJUST, "Kwai Ads");
        // The ten displays above count too. One mvrawo event has now been sent under first-day
        // Kwai attribution, and no ew4sks yet.
        display(0.001, 4); // 14
        assertEquals(1, AdsTest.adjust("trackEvent mvrawo").size());
        assertTrue(AdsTest.adjust("trackEvent ew4sks").isEmpty());
        DataCenter.putLong(FIRST_TIME, dayAgo);
        display(0.001, 1); // 15
        // The fifteenth display, made while the install is a day old, sends no ew4sks.
        assertTrue(AdsTest.adjust("trackEvent ew4sks").isEmpty());
        DataCenter.putLong(FIRST_TIME, first);
        display(0.001, 5); // 20
        assertEquals(1, AdsTest.adjust("trackEvent mvrawo").size());
        // Back on the first day, the displays that follow send ew4sks once, and mvrawo is still
        // sent only once.
        assertEquals(1, AdsTest.adjust("trackEvent ew4sks").size());
        assertEquals(1, analytics("ad_impression10").size());
        assertEquals(1, analytics("ad_impression15").size());
        // The Kwai report comes once: the tenth display was under Organic attribution, the
        // twentieth under Kwai Ads.
        assertEquals(1, AdsTest.adjust(KWAI_IAP).size());
        // Each of the 20 displays gets a revenue event, whatever the day or attribution.
        assertEquals(20, analytics("Ad_Impression_Revenue").size());
    }

    @Test
    public void revenueIsBatchedAndOneDayThresholdsFireOnceEach() {
        display(0.004, 2);
        // The 0.008 from two displays is held back.
        assertTrue(analytics("Total_Ads_Revenue_001").isEmpty());
        display(0.003, 1);
        display(0.04, 1);
        List<String> total = analytics("Total_Ads_Revenue_001");
        assertEquals(2, total.size());
        // 0.004 + 0.004 + 0.003 goes out as one event of 0.011, and 0.04 goes out alone as the
        // next.
        assertEquals(0.011, value(total.get(0)), 1e-9);
        assertEquals(0.04, value(total.get(1)), 1e-9);

        // thresholds [0.05,0.1,0.2,0.3,0.5] of the init config against the running total
        String[] tops = {"Top50", "Top40", "Top30", "Top20", "Top10"};
        // The running total 0.008 + 0.003 + 0.04 passes the first threshold, 0.05, and no other.
        assertEquals(1, analytics("AdLTV_OneDay_Top50Percent").size()); // 0.051
        assertTrue(analytics("AdLTV_OneDay_Top40Percent").isEmpty());
        display(0.2, 1); // 0.251 passes 0.1 and 0.2 at once
        assertEquals(0.2, value(analytics("AdLTV_OneDay_Top30Percent").get(0)), 1e-9);
        assertTrue(analytics("AdLTV_OneDay_Top20Percent").isEmpty());
        // 0.251 + 0.6 = 0.851 passes 0.3 and 0.5. The loop then checks that every level fired
        // exactly once, with none repeated by the later displays.
        display(0.3, 2);
        for (String top : tops) {
            assertEquals(top, 1, analytics("AdLTV_OneDay_" + top + "Percent").size());
        }
    }

    @Test
    public void ecpmAveragesRunOverAllPlaysAndRestartEachDay() {
        AdVideoHelper helper = AdVideoHelper.getInstance();
        helper.onVideoPlay(2.0);
        helper.onVideoPlay(0);
        helper.onVideoPlay(4.0);
        // The play with eCPM 0 is not counted, so the average is (2 + 4) / 2 = 3.
        assertEquals(2, helper.getVideoCount());
        assertEquals(3.0f, DataCenter.getFloat("ECPM_AVG", 0), 1e-6f);
        assertEquals(2, DataCenter.getInt("ECPM_DAILY_COUNT", 0));
        assertEquals(3.0f, DataCenter.getFloat("ECPM_DAILY_AVG", 0), 1e-6f);

        // the plays so far were on an earlier day
        DataCenter.putString("ECPM_DAILY_DATE", "00-01-01");
        // The overall average keeps all counted plays, (2 + 4 + 6) / 3 = 4. The daily count and
        // daily average restart from this play alone.
        helper.onVideoPlay(6.0);
        assertEquals(3, helper.getVideoCount());
        assertEquals(4.0f, DataCenter.getFloat("ECPM_AVG", 0), 1e-6f);
        assertEquals(1, DataCenter.getInt("ECPM_DAILY_COUNT", 0));
        assertEquals(6.0f, DataCenter.getFloat("ECPM_DAILY_AVG", 0), 1e-6f);
    }
}
