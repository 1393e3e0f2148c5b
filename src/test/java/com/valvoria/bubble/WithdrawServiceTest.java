/*
 * Tests the withdraw service against canned server answers: the config path and the withdraw path
 * are answered through answer, and the balance is set through the game data service. loadConfig
 * waits for a config and withdraw waits for the single result of one request, so each test runs
 * request, refresh and callback in sequence. The tests cover config caching, the guards that
 * refuse a withdrawal, retries of a failed refresh, merged record statuses, the balance control
 * value and the once-only arrive report.
 */
package com.valvoria.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class WithdrawServiceTest extends AppTestBase {
    private static final String CONFIG = "osea/xigua/rewardExplain/v1";
    private static final String WITHDRAW = "overs/withdraw";

    /**
     * One service instance from ServiceManager is shared by every request in a test.
     */
    private final WithdrawServiceV5 service = ServiceManager.getService(WithdrawServiceV5.class);

    /**
     * The callback can come later, so its value is kept in an AtomicReference and waited on until
     * it is non-null.
     */
    private static WithdrawConfigBean loadConfig() {
        AtomicReference<WithdrawConfigBean> got = new AtomicReference<>();
        XSBusiSdk.getNewWithdrawConfig(got::set);
        waitFor(() -> got.get() != null);
        return got.get();
    }

    private static void setBalance(String balance) {
        ServiceManager.getService(GameDataService.class).onReward(1001, "1", balance);
    }

    /**
     * Builds a config answer with item 101 (balance 15000, type 1, given residue and daysUp) and
     * item 102 (balance 50000, type 2, residue 1); the test hands it to answer before the next
     * config request.
     */
    private static String config(int residue, int daysUp) {
        return "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"withdrawConfigs\":[{\"id\":101,\"balance\":\"15000\",\"type\":1,"
                + "\"residue\":" + residue + ",\"daysUp\":" + daysUp + "},{\"id\":102,\"balance\":\"50000\",\"type\":2,\"residue\":1}]}}";
    }

    /** Withdraws as the screens do and waits for the one result. */
    private WithdrawResult withdraw(int id) {
        List<WithdrawResult> results = new ArrayList<>();
        service.withdraw(id, "DANA", Collections.singletonMap("account", "0812"), results::add);
        waitFor(() -> !results.isEmpty());
        // Only the first result is returned; a second callback would go unnoticed here.
        return results.get(0);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void withdrawalIsSentAndTheConfigRefreshedBeforeTheResult() {
        WithdrawConfigBean config = loadConfig();
        // The default answer has 6 items, the second with balance 50000.
        assertEquals(6, config.withdrawConfigs.size());
        assertEquals("50000", config.withdrawConfigs.get(1).balance);
        // fresh now: answered at once from memory
        List<WithdrawConfigBean> cached = new ArrayList<>();
        XSBusiSdk.getNewWithdrawConfig(cached::add);
        // The config is asked for again here without waiting, so the answer must already sit in
        // cached when the call returns.
        assertEquals(6, cached.get(0).withdrawConfigs.size());

        setBalance("60000");
        // The new config is answered before the withdrawal, and afterwards the cached config has
        // the 2 items from this answer, so the withdrawal refreshed it before its result.
        answer(CONFIG, config(1, 0));
        WithdrawResult result = withdraw(102);
        assertEquals("0", result.code);
        assertEquals("Withdrawal submitted", result.msg);
        XSBusiSdk.getNewWithdrawConfig(cached::add);
        assertEquals(2, cached.get(1).withdrawConfigs.size());
    }

    @Test
    public void guardsRefuseBusyUnknownShortAndUsedUpWithdrawals() {
        answer(CONFIG, config(0, 1));
        loadConfig();
        setBalance("60000");
        List<WithdrawResult> results = new ArrayList<>();
        // The second call comes while the first is still running: it only shows the get_moneying
        // toast and gives no callback, which leaves one result.
        service.withdraw(102, "DANA", Collections.emptyMap(), results::add);
        service.withdraw(102, "DANA", Collections.emptyMap(), results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(text(R.string.get_moneying), ShadowToast.getTextOfLatestToast());
        assertEquals("0", results.get(0).code);
        assertEquals(1, results.size());

        // Id 999 is not in the 2-item config, so it gets code 1002.
        assertEquals("1002", withdraw(999).code);
        // a withdrawal started from the result callback gets its own result
        List<WithdrawResult> chained = new ArrayList<>();
        // The inner request is made inside the first callback, and both callbacks arrive, so the
        // busy state is cleared before a result is handed out.
        service.withdraw(999, "DANA", Collections.emptyMap(), first -> {
            chained.add(first);
            service.withdraw(999, "DANA", Collections.emptyMap(), chained::add);
        });
        waitFor(() -> chained.size() == 2);
        // 49999 is 1 short of item 102's 50000, giving 1005 with the rest_not_enouth message.
        setBalance("49999");
        WithdrawResult result = withdraw(102);
        assertEquals("1005", result.code);
        assertEquals(text(R.string.rest_not_enouth), result.msg);
        // used-up daily item (daysUp 1), then once the refresh brought daysUp 0
        answer(CONFIG, config(0, 0));
        // The loaded item 101 has residue 0 and daysUp 1, giving 1003 with come_tomorrow; the
        // refresh brings in daysUp 0, so the next try gets has_got_reward instead.
        result = withdraw(101);
        assertEquals("1003", result.code);
        assertEquals(text(R.string.come_tomorrow), result.msg);
        assertEquals(text(R.string.has_got_reward), withdraw(101).msg);

        // the server refusing or down
        setBalance("60000");
        // A server refusal maps to 1006 and keeps the server's own msg.
        answer(WITHDRAW, "{\"code\":\"100008\",\"msg\":\"x\"}");
        result = withdraw(102);
        assertEquals("1006", result.code);
        assertEquals("x", result.msg);
        // Removing the stored withdraw answer also ends in 1006.
        new File(DATA, "overs_withdraw.json").delete();
        assertEquals("1006", withdraw(102).code);
    }

    @Test
    public void failedRefreshIsRetriedThreeTimesBeforeTheResult() {
        loadConfig();
        setBalance("60000");
        // Both the withdrawal and the config refresh fail with code 500.
        answer(WITHDRAW, "{\"code\":\"500\",\"msg\":\"x\"}");
        answer(CONFIG, "{\"code\":\"500\",\"msg\":\"y\"}");
        List<WithdrawResult> results = new ArrayList<>();
        long start = SystemClock.uptimeMillis();
        service.withdraw(102, "DANA", Collections.emptyMap(), results::add);
        waitFor(() -> {
            // The main looper clock moves 100 ms on each poll, so the retry delays can pass; at
            // least 4000 ms elapse before the result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !results.isEmpty();
        });
        assertTrue(SystemClock.uptimeMillis() - start >= 4000);
        assertEquals("1006", results.get(0).code);
        assertEquals(1, analytics("ERROR_WITHDRAW_REFRESH_SV").size());
        // a config request that fails hands null to the screen; the old config stays
        WithdrawServiceV5.isExpired = true;
        List<WithdrawConfigBean> got = new ArrayList<>();
        XSBusiSdk.getNewWithdrawConfig(got::add);
        waitFor(() -> got.size() == 1);
        assertNull(got.get(0));
        // 50000 matches the balance of the second item of the default config loaded at the start.
        assertEquals(50000, service.getControl());
    }

    @Test
    public void recordStatusesAreMergedForDisplay() {
        List<WithdrawRecordList> got = new ArrayList<>();
        service.getWithdrawRecord(0, got::add);
        waitFor(() -> got.size() == 1);
        // Records keep the order of the list answer; the statuses read 2, 6 and 1.
        assertEquals(2, got.get(0).data.get(0).status);
        assertEquals(6, got.get(0).data.get(1).status);
        assertEquals(1, got.get(0).data.get(2).status);

        answer("withdraw/list", "{\"code\":\"500\",\"msg\":\"x\"}");
        service.getWithdrawRecord(0, got::add);
        waitFor(() -> got.size() == 2);
        // A failed list keeps the server's code and msg in the record list.
        assertEquals("500", got.get(1).code);
        assertEquals("x", got.get(1).msg);
        new File(DATA, "withdraw_list.json").delete();
        service.getWithdrawRecord(0, got::add);
        waitFor(() -> got.size() == 3);
        // With no stored answer the list gets code 404 and null data.
        assertEquals("404", got.get(2).code);
        assertNull(got.get(2).data);
    }

    @Test
    public void balanceChecksControlAndTheArriveReport() {
        // The country table value depends on the detected country, so the test waits for country 1
        // first.
        waitFor(() -> "1".equals(IDT.getCountry()));
        // before the config: nothing to withdraw, the control from the country table, no report
        setBalance("900000");
        // Even 900000 allows no withdrawal while no config is loaded.
        assertFalse(service.hasWithdraw());
        assertEquals(750000, service.getControl());
        DataCenter.putString("BUBBLE_COUNTRY", "2");
        // After country 2 is stored, the control value is 300 instead of 750000.
        assertEquals(300, service.getControl());
        // No config yet, so no Arrive event is logged.
        service.report300();
        assertTrue(analytics("Arrive").isEmpty());

        loadConfig();
        assertEquals(50000, service.getControl());
        // the first item (15000) must be strictly exceeded
        setBalance("15000");
        assertFalse(service.hasWithdraw());
        // 15000 fails and 15001 passes against the first item's 15000.
        setBalance("15001");
        assertTrue(service.hasWithdraw());
        answer(CONFIG, config(0, 0));
        // The refreshed config has item 101 used up and item 102 needing 50000, so 15001 no longer
        // allows a withdrawal once the refresh lands.
        service.getWithdrawConfig();
        waitFor(() -> !service.hasWithdraw());

        ServiceManager.getService(RedPacketServiceV3.class).setSUCCCount(4);
        service.report300();
        // Two calls log one Arrive event, which carries the success count of 4 as redpackNum.
        service.report300();
        assertEquals(1, analytics("Arrive").size());
        assertTrue(analytics("Arrive").get(0).contains("redpackNum=4"));
    }
}
