package com.valvoria.bubble;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.valrera.android.sdk.AdjustAttrManager;
import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class AttributionTest extends AppTestBase {
    private static final String[] PROPERTIES = {"network", "adid", "campaign", "gaid"};

    @After
    public void clearAttribution() {
        for (String name : PROPERTIES) {
            System.clearProperty("stub.adjust." + name);
        }
    }

    private static void attribute(String network, String adid, String campaign) {
        String[] values = {network, adid, campaign};
        for (int i = 0; i < values.length; i++) {
            System.setProperty("stub.adjust." + PROPERTIES[i], values[i]);
        }
    }

    private static String stored(String key) {
        return DataCenter.getString(key, "");
    }

    @Test
    public void attributionIsStoredOnceAndReportedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdjustAttrManager adjust = AdjustAttrManager.getInstance();
        // polls are counted per process (25 at most); earlier tests that moved the clock used some up
        Field polls = AdjustAttrManager.class.getDeclaredField("mCountdown");
        polls.setAccessible(true);
        polls.setInt(adjust, 0);

        // an attribution without a network: the adid is kept, nothing reported yet
        attribute("", "adid-1", "");
        adjust.init(app);
        waitFor(() -> "adid-1".equals(stored(StatisticsHelper.KEY_ADID_ADJUST)));
        assertEquals("", IDT.getChannelAttr());
        assertTrue(analytics("adjust_attr_end").isEmpty());

        // the network comes later: the poll that started with the app (first after 5 s) stores it
        attribute("Kwai Ads", "adid-1", "camp-1");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Kwai Ads", IDT.getChannelAttr());
        assertEquals("camp-1", stored(StatisticsHelper.KEY_CAMPAIGN_NAME_ADJUST));
        List<String> end = analytics("adjust_attr_end");
        assertEquals(1, end.size());
        assertTrue(end.get(0), end.get(0).contains("adId=adid-1") && end.get(0).contains("channel_attr=Kwai Ads"));

        // later attributions change nothing and report nothing
        attribute("Organic", "adid-2", "camp-2");
        adjust.init(app);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Kwai Ads", IDT.getChannelAttr());
        assertEquals("adid-1", stored(StatisticsHelper.KEY_ADID_ADJUST));
        assertEquals("camp-1", stored(StatisticsHelper.KEY_CAMPAIGN_NAME_ADJUST));
        assertEquals(1, analytics("adjust_attr_end").size());

        // the app's lookup at start found no GAID; the next one stores it, and it is kept
        assertEquals("", stored(StatisticsHelper.KEY_GAID_ADJUST));
        System.setProperty("stub.adjust.gaid", "gaid-1");
        adjust.getGAID(app);
        waitFor(() -> "gaid-1".equals(stored(StatisticsHelper.KEY_GAID_ADJUST)));
        System.setProperty("stub.adjust.gaid", "gaid-2");
        adjust.getGAID(app);
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertEquals("gaid-1", stored(StatisticsHelper.KEY_GAID_ADJUST));
    }
}
