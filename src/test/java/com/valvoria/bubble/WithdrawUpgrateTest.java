/*
 * Robolectric tests that open WithdrawUpgrateActivity and check its cash, 2048-gate and login-day
 * item sections. open() builds the screen and waits until every section has rows and the latest
 * dialog has closed. row() and tile() turn a flat item index into a row of three and a tile view
 * id. press() and claim() report the toast that a click produces, so each failed claim check can
 * be asserted by its text. Values put in DataCenter during a test change how later claims in the
 * same test turn out.
 */
package com.valvoria.bubble;

import static com.valvoria.bubble.DialogsTest.shot;
import static com.valvoria.bubble.DialogsTest.shown;
import static com.valvoria.bubble.DialogsTest.tap;
import static com.valvoria.bubble.DialogsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawUpgrateActivity;
import com.valrera.android.sdk.loading.WithdrawConfirmDialog;
import com.valrera.android.sdk.loading.WithdrawInputDialog;
import com.valrera.android.sdk.loading.WithdrawSuccessDialog;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The upgraded withdraw screen with its cash, 2048-gate and login-days sections. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi")
public class WithdrawUpgrateTest extends AppTestBase {
    /**
     * tile() picks index % 3 from this array, so item 4 is the second tile of its row.
     */
    static final int[] TILES = {R.id.view1, R.id.view2, R.id.view3};
    /**
     * These are the toasts that press() compares against, one for each claim check that can fail.
     */
    static final String NO_CASH = "Your balance is not enough. Watch videos to earn more.",
            NO_REST = "No withdrawals of this amount are left", LEVEL = "Your level is not high enough for this withdrawal yet",
            SERVER = "Server data error", DAYS = "Not enough login days yet", GATES = "Not enough 2048 levels cleared";

    /** Items that each fail one more of the claim checks: cash 1-3, gates 11-13 (10 cleared), login days 21-23. */
    static void answerCheckData() {
        // With USER_AMOUNT at 50000, id 1 fails on residue 0 (NO_REST), id 2 on 1 of 2 login days
        // (DAYS), and id 3 passes the days check and fails on LEVEL.
        serve("osea/xigua/rewardExplain/v1", "{'code':'0','data':{'withdrawConfigs':["
                + "{'id':1,'balance':'10000','type':1,'residue':0},"
                + "{'id':2,'balance':'20000','type':2,'residue':1,'daysLogin':1,'totalDdays':2},"
                + "{'id':3,'balance':'30000','type':2,'residue':1,'daysLogin':2,'totalDdays':2}]}}");
        // With 10 gates cleared, id 11 fails on needing 20 (GATES) even though its residue is also
        // 0, which shows gates are checked before residue. Id 12 fails on NO_REST, and id 13 fails
        // on LEVEL until USER_LEVEL reaches 5.
        serve("osea/xigua/rewardExplain/v3.explainType=1", "{'code':'0','data':{'xiGuaExplainV3':{'spTotalGate':10,'withdrawConfigs':["
                + "{'id':11,'balance':'5000','residue':0,'totalLevel':5,'spTotalGates':20},"
                + "{'id':12,'balance':'6000','residue':0,'totalLevel':5,'spTotalGates':5},"
                + "{'id':13,'balance':'7000','residue':1,'totalLevel':5,'spTotalGates':5}]}}}");
        // Id 21 gives DAYS even though its residue is 0, so days are checked before residue here.
        // Id 22 gives NO_REST and id 23 gives LEVEL, then SERVER once the level is met.
        serve("osea/xigua/rewardExplain/v3.explainType=2", "{'code':'0','data':{'dfdrExplainV2':{'withdrawConfigs':["
                + "{'id':21,'balance':'8000','residue':0,'daysLogin':1,'totalDdays':3,'totalLevel':5},"
                + "{'id':22,'balance':'9000','residue':0,'daysLogin':3,'totalDdays':3,'totalLevel':5},"
                + "{'id':23,'balance':'9500','residue':1,'daysLogin':3,'totalDdays':3,'totalLevel':5}]}}}");
    }

    /** Answers with this JSON, written with ' for ". */
    static void serve(String action, String json) {
        // Every ' becomes ", so the JSON literals above need no escaped quotes, but no value can
        // contain a '.
        answer(action, json.replace('\'', '"'));
    }

    /** The toast a tap on the button shows, null for none. */
    static String press(Activity screen, int button) {
        // Comparing toast counts, rather than reading only the latest text, stops a toast from an
        // earlier tap being taken as this click's; null means the click showed none.
        int before = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        // Idling runs the tasks the click posted to the main looper, so a toast shown from one of
        // those tasks is already counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null;
    }

    /**
     * Only open() sets this field, and every helper below reads views from it, so open() must run
     * first.
     */
    WithdrawUpgrateActivity screen;

    void open(Intent intent) {
        screen = Robolectric.buildActivity(WithdrawUpgrateActivity.class, intent).setup().get();
        // The first assertions need every section to have a row and the latest dialog to have
        // closed, so open() waits for both.
        waitFor(() -> rows(R.id.cash_container_ll).getChildCount() > 0 && rows(R.id.bear_container_ll).getChildCount() > 0
                && rows(R.id.logindays_container_ll).getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
    }

    ViewGroup rows(int section) {
        return screen.findViewById(section);
    }

    View row(int section, int index) {
        // Each child is a row of three items: item 5 is in row 5 / 3 = 1.
        return rows(section).getChildAt(index / 3);
    }

    TextView tile(int section, int index) {
        // Item 5 is TILES[5 % 3], R.id.view3, in row 1.
        return row(section, index).findViewById(TILES[index % 3]);
    }

    String info(int section, int index, int id) {
        // The info panel belongs to the row, not the tile, so the three items of a row share one
        // panel.
        return ((TextView) row(section, index).findViewById(R.id.info_fl).findViewById(id)).getText().toString();
    }

    int infoShown(int section, int index) {
        // This returns a View visibility constant: VISIBLE for the row of the selected item and
        // GONE for the others in these tests.
        return row(section, index).findViewById(R.id.info_ll).getVisibility();
    }

    String claim(int section, int index) {
        // Selecting the tile first matters because pressing claim with nothing selected shows no
        // toast.
        tile(section, index).performClick();
        return press(screen, R.id.claim_fl);
    }

    @Test
    public void opensWithThreeSectionsAndTheGateItemSelected() {
        // Type 2 with pos 0 preselects the first gate item, as the assertions below check.
        open(new Intent(game, WithdrawUpgrateActivity.class).putExtra("type", 2).putExtra("pos", 0));
        shot(screen.getWindow().getDecorView(), "withdraw_upgrate");
        assertEquals("Rp 0", ((TextView) screen.findViewById(R.id.cashValue)).getText().toString());
        // 6 cash items in two rows of three, 3 gate and 3 login-day items with their requirement flags
        assertEquals(2, rows(R.id.cash_container_ll).getChildCount());
        assertEquals("Rp 15.000", tile(R.id.cash_container_ll, 0).getText().toString());
        assertEquals("Rp 750.000", tile(R.id.cash_container_ll, 5).getText().toString());
        assertEquals("Rp 60.000", tile(R.id.bear_container_ll, 1).getText().toString());
        assertEquals("10 levels", ((TextView) row(R.id.bear_container_ll, 1).findViewById(R.id.view2_flag)).getText().toString());
        assertEquals("7 days", ((TextView) row(R.id.logindays_container_ll, 1).findViewById(R.id.view2_flag)).getText().toString());
        // the gate count goes to storage and the game
        assertEquals(3, DataCenter.getInt("2048_count", 0));
        assertEquals(List.of("{}"), gameGot("synthetic_count"));

        // type 2, pos 0: the first gate item is selected, its progress shows 3 of 3 levels
        assertEquals(View.VISIBLE, row(R.id.bear_container_ll, 0).findViewById(R.id.arrow1_ll).getVisibility());
        assertEquals(View.VISIBLE, infoShown(R.id.bear_container_ll, 0));
        assertEquals("3/3", info(R.id.bear_container_ll, 0, R.id.progress_tv));
        ProgressBar progress = row(R.id.bear_container_ll, 0).findViewById(R.id.progress);
        assertEquals(3, progress.getMax());
        assertEquals(3, progress.getProgress());
        assertEquals(View.GONE, infoShown(R.id.cash_container_ll, 0));
        assertEquals(View.GONE, infoShown(R.id.logindays_container_ll, 0));

        // tapping a cash tile moves the selection and the info panel there
        tile(R.id.cash_container_ll, 1).performClick();
        assertEquals(View.GONE, infoShown(R.id.bear_container_ll, 0));
        assertEquals(View.INVISIBLE, row(R.id.bear_container_ll, 0).findViewById(R.id.arrow1_ll).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.cash_container_ll, 1).findViewById(R.id.arrow2_ll).getVisibility());
        // For a cash item the progress text is the balance over the item's amount, with no space
        // after Rp, unlike the tile text.
        assertEquals("Rp0/Rp50.000", info(R.id.cash_container_ll, 1, R.id.progress_tv));
        // and to the login-day item: 3 of 7 days
        tile(R.id.logindays_container_ll, 1).performClick();
        assertEquals(View.GONE, infoShown(R.id.cash_container_ll, 1));
        assertEquals("Required: log in for 7 days", info(R.id.logindays_container_ll, 1, R.id.target_info_tv));
        assertEquals("3 days", info(R.id.logindays_container_ll, 1, R.id.current_info_tv));
    }

    @Test
    public void claimChecksRunInOrder() {
        answerCheckData();
        open(new Intent(game, WithdrawUpgrateActivity.class));
        assertNull("nothing selected", press(screen, R.id.claim_fl));

        assertEquals(NO_CASH, claim(R.id.cash_container_ll, 0));
        assertEquals(NO_CASH, claim(R.id.cash_container_ll, 1));
        // A balance of 50000 covers items 1 to 3 (10000 to 30000), so the checks after the cash
        // check show.
        DataCenter.putString("USER_AMOUNT", "50000");
        assertEquals(NO_REST, claim(R.id.cash_container_ll, 0));
        assertEquals(DAYS, claim(R.id.cash_container_ll, 1));
        assertEquals(LEVEL, claim(R.id.cash_container_ll, 2));

        assertEquals(DAYS, claim(R.id.logindays_container_ll, 0));
        assertEquals(NO_REST, claim(R.id.logindays_container_ll, 1));
        assertEquals(LEVEL, claim(R.id.logindays_container_ll, 2));

        // The gate items fail on the same checks as the login-day items, with GATES standing in
        // for DAYS.
        assertEquals(GATES, claim(R.id.bear_container_ll, 0));
        assertEquals(NO_REST, claim(R.id.bear_container_ll, 1));
        assertEquals(LEVEL, claim(R.id.bear_container_ll, 2));
        // The level target text comes from totalLevel 5.
        assertEquals("Required: reach Level 5", info(R.id.bear_container_ll, 2, R.id.target_info_tv));

        // Level 5 meets totalLevel 5 for items 13 and 23, so both get past the level check.
        DataCenter.putInt("USER_LEVEL", 5);
        assertEquals(SERVER, claim(R.id.logindays_container_ll, 2));
        // a gate item that passes every check asks for the pay details
        assertNull(claim(R.id.bear_container_ll, 2));
        assertTrue(shown() instanceof WithdrawInputDialog);
        // Exactly one Withdrawal_show_A event is recorded for the dialog that opened.
        assertEquals(1, analytics("Withdrawal_show_A").size());
    }

    @Test
    public void bearWithdrawShowsSuccessAndRefetchesTheConfig() {
        // No answerCheckData here, so the items come from the default answers, with the first gate
        // item preselected.
        open(new Intent(game, WithdrawUpgrateActivity.class).putExtra("type", 2).putExtra("pos", 0));
        // no pay details yet: the details dialog, then straight on to the confirm dialog
        assertNull(press(screen, R.id.claim_fl));
        Dialog input = shown();
        ((TextView) input.findViewById(R.id.name_et)).setText("Budi");
        ((TextView) input.findViewById(R.id.account_et)).setText("0812");
        // Confirming the details opens the confirm dialog, which carries the entered name.
        tap(input, R.id.confirm_iv);
        Dialog confirm = shown();
        assertTrue(confirm instanceof WithdrawConfirmDialog);
        assertEquals("Budi", text(confirm, R.id.withdrawInfoConfirm_name_et));

        // the server refuses: a toast, no success
        serve("overs/withdraw", "{'code':'100008','msg':'done'}");
        tap(confirm, R.id.infoconfirm_fl);
        // The toast is awaited with waitFor instead of being asserted at once after the tap.
        waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(analytics("JB_WITHDRAW:1.55000000").isEmpty());

        // again with the stored details: the confirm dialog at once; the server takes it
        serve("overs/withdraw", "{'code':'0','msg':'ok','data':{}}");
        // This is served before the claim so that the refetch after success reads it: 4 gates
        // cleared, with item 201 needing 3 and item 202 needing 10.
        serve("osea/xigua/rewardExplain/v3.explainType=1", "{'code':'0','data':{'xiGuaExplainV3':{'spTotalGate':4,'withdrawConfigs':["
                + "{'id':201,'balance':'25000','residue':0,'totalLevel':0,'spTotalGates':3},"
                + "{'id':202,'balance':'60000','residue':1,'totalLevel':3,'spTotalGates':10}]}}}");
        // The details entered earlier are reused, so the confirm dialog opens directly.
        assertNull(press(screen, R.id.claim_fl));
        Dialog again = shown();
        assertTrue(again instanceof WithdrawConfirmDialog);
        tap(again, R.id.infoconfirm_fl);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WithdrawSuccessDialog);
        // The success amount is plain digits, without the dot grouping the tiles use.
        assertEquals("Rp 25000", text(ShadowDialog.getLatestDialog(), R.id.amount_tv));
        assertEquals(1, analytics("JB_WITHDRAW:1.55000000").size());
        // the gate config is fetched again and the first item selected anew
        waitFor(() -> DataCenter.getInt("2048_count", 0) == 4);
        // There are two synthetic_count entries: one from open() and one from the refetch.
        assertEquals(2, gameGot("synthetic_count").size());
        // Progress can go past the target, as 4 cleared of 3 needed shows.
        assertEquals("4/3", info(R.id.bear_container_ll, 0, R.id.progress_tv));
        // The new answer has only two items, so the third tile of the row is hidden.
        assertEquals(View.INVISIBLE, tile(R.id.bear_container_ll, 2).getVisibility());
        // The reselected item 201 has residue 0, so claiming it again gives NO_REST.
        assertEquals(NO_REST, press(screen, R.id.claim_fl));
    }
}
