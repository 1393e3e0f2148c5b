/*
 * Checks the special-gate report in RedPacketServiceV3. A successful report raises the stored 2048
 * count by one. It then tells the game the new count and which bear tile arrived, logs analytics,
 * and has both withdraw configs fetched again. A failed report changes none of these.
 */
package com.valvoria.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.WithdrawConfigBearBean;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;
import com.valrera.android.xsbusi.service.WithdrawServiceV7;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GateReportTest extends AppTestBase {
    /**
     * Server action whose answer file the failure test overwrites and then deletes; in the file
     * name, slashes become underscores.
     */
    private static final String REPORT = "osea/xigua/reportSpecialGateCount";

    private final RedPacketServiceV3 service = ServiceManager.getService(RedPacketServiceV3.class);

    @Test
    public void gateReportCountsAndTellsTheGameWhatArrived() {
        // the bear config the withdraw screen loaded earlier: its first tile needs 3 gates
        List<WithdrawConfigBearBean> bear = new ArrayList<>();
        XSBusiSdk.getWithdrawBearConfig(bear::add);
        waitFor(() -> bear.size() == 1);
        // Starting from 2 makes the next report the third gate, matching the first tile's need of
        // 3.
        DataCenter.putInt(RedPacketServiceV3.KEY_2048_COUNT, 2);

        service.report2048();
        waitFor(() -> gameGot("synthetic_count").size() == 1);
        assertEquals(3, XSBusiSdk.get2048Count());
        assertTrue(analytics("ONBEAR").get(0).contains("amount=0"));
        assertTrue(analytics("ONBEAR").get(0).contains("red_count=0"));
        assertEquals(1, analytics("ONBEAR_1").size());
        // The count of 3 equals the first tile's requirement, so the tile at pos 0 arrives with
        // its amount.
        assertEquals("{\"count\":3,\"amount\":25000,\"pos\":0}", gameGot("bear_arrive").get(0));
        // both withdraw configs fetched again; the login one says a login tile is due
        waitFor(() -> !gameGot("login_arrive").isEmpty());
        // The arrival refetches both configs, which clears the expired flags that the base class
        // set before the test.
        waitFor(() -> !WithdrawServiceV6.isExpired && !WithdrawServiceV7.isExpired);

        // a second report on the same day is the day's second bear
        service.report2048();
        waitFor(() -> gameGot("synthetic_count").size() == 2);
        assertEquals(4, XSBusiSdk.get2048Count());
        assertEquals(1, analytics("ONBEAR_2").size());
        waitFor(() -> !WithdrawServiceV6.isExpired && !WithdrawServiceV7.isExpired);
    }

    @Test
    public void failedReportCountsNothing() {
        answer(REPORT, "{\"code\":\"500\",\"msg\":\"x\"}");
        service.report2048();
        settle();
        // Deleting the answer file makes the second report meet no answer at all, a different
        // failure from the error code.
        new File(DATA, "osea_xigua_reportSpecialGateCount.json").delete();
        service.report2048();
        settle();
        assertEquals(0, XSBusiSdk.get2048Count());
        assertTrue(gameGot("synthetic_count").isEmpty());
        assertTrue(analytics("ONBEAR").isEmpty());
        // Nothing was refetched, so the flag set by the base class is still true.
        assertTrue(WithdrawServiceV6.isExpired);
    }

    /** Runs the main looper for half a second, time for the stand-in to answer. */
    private static void settle() {
        // A one-element array lets the lambda change the counter. The condition is false for 25
        // polls, each idling the looper and sleeping 20 ms, and true on the 26th. That is about
        // 500 ms, and waitFor never fails here.
        int[] polls = {0};
        waitFor(() -> ++polls[0] > 25);
    }
}
