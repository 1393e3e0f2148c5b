/*
 * Tests the 2048 withdraw screen through its views: open builds the activity and waits for both
 * grids to fill. The helpers locate grid items, read texts and visibility, and click items and
 * buttons; claim and confirm return what press reports, either a message string or null. Each test
 * then drives the screen with clicks, typed text and stored values such as balance, level and
 * country, and checks the texts, selection and analytics events that follow. The expected values
 * depend on the canned server answers and stored data that the shared test base provides.
 */
package com.valvoria.bubble;

import static com.valvoria.bubble.DialogsTest.shot;
import static com.valvoria.bubble.WithdrawUpgrateTest.DAYS;
import static com.valvoria.bubble.WithdrawUpgrateTest.GATES;
import static com.valvoria.bubble.WithdrawUpgrateTest.LEVEL;
import static com.valvoria.bubble.WithdrawUpgrateTest.NO_CASH;
import static com.valvoria.bubble.WithdrawUpgrateTest.NO_REST;
import static com.valvoria.bubble.WithdrawUpgrateTest.SERVER;
import static com.valvoria.bubble.WithdrawUpgrateTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.Withdraw2048OverseaActivity;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The 2048 withdraw screen with its cash and gate grids and its details form. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi")
public class Withdraw2048Test extends AppTestBase {
    /**
     * Set by open; every other helper reads from it, so open must run first in each test.
     */
    Withdraw2048OverseaActivity screen;

    void open() {
        screen = Robolectric.buildActivity(Withdraw2048OverseaActivity.class).setup().get();
        // The grids fill in after setup, so both are waited on; otherwise item() would find no
        // rows.
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.amount_rv)).getChildCount() > 0
                && ((ViewGroup) screen.findViewById(R.id.bear_rv)).getChildCount() > 0);
    }

    View item(int grid, int index) {
        // Each grid child is a row of three items, so index 5 maps to row 5 / 3 = 1, column 5 % 3
        // = 2.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(grid)).getChildAt(index / 3)).getChildAt(index % 3);
    }

    boolean selected(int grid, int index) {
        // An item without selection has a plain ColorDrawable background; any other background
        // counts as selected.
        return !(item(grid, index).getBackground() instanceof ColorDrawable);
    }

    String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** How many parts of the text are coloured. */
    int coloured(int id) {
        Spanned text = (Spanned) ((TextView) screen.findViewById(id)).getText();
        // The cast needs a Spanned text, so this is only called on views whose text carries spans;
        // a plain String would throw ClassCastException.
        return text.getSpans(0, text.length(), ClickableSpan.class).length;
    }

    String claim(int grid, int index) {
        // The item is clicked before the claim button, so the claim checks run against that item's
        // selection.
        item(grid, index).performClick();
        return press(screen, R.id.claim_fl);
    }

    String confirm() {
        return press(screen, R.id.confirm_fl);
    }

    /**
     * Sets the text directly without key events, so typed spaces stay in place for the form's
     * trimming to handle.
     */
    void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void gridsShowTheServersItemsAndFollowTheSelection() {
        open();
        shot(screen.getWindow().getDecorView(), "withdraw_2048");
        // With no balance stored the cash shows zero, while the level count of 3 is stored under
        // 2048_count, and the one request to the game under synthetic_count carries an empty
        // object.
        assertEquals("Rp 0", text(R.id.cashValue));
        assertEquals("3", text(R.id.bearValue));
        assertEquals(3, DataCenter.getInt("2048_count", 0));
        assertEquals(List.of("{}"), gameGot("synthetic_count"));
        // Two rows of three items, which matches index 5 being the last cash item.
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.amount_rv)).getChildCount());
        assertEquals("Rp 15.000", text(item(R.id.amount_rv, 0), R.id.amount_tv));
        assertEquals("Rp 750.000", text(item(R.id.amount_rv, 5), R.id.amount_tv));
        assertEquals("Rp 60.000", text(item(R.id.bear_rv, 1), R.id.amount_tv));
        assertEquals("Levels :10", text(item(R.id.bear_rv, 1), R.id.bear_info_tv));

        // the first cash item starts selected, its info names the balance it needs
        assertTrue(selected(R.id.amount_rv, 0));
        assertFalse(selected(R.id.amount_rv, 1));
        assertEquals(View.VISIBLE, shown(R.id.amount_info_ll));
        assertEquals(View.GONE, shown(R.id.bear_info_ll));
        assertEquals("Withdraw Rp 15.000", text(R.id.warn_title_text));
        assertEquals("Your balance must reach Rp 15.000", text(R.id.warn_info_1_text));
        assertEquals("Your current balance: Rp 0", text(R.id.warn_info_2_text));
        // The amounts in the title and the current balance are each one clickable, coloured span.
        assertEquals(1, coloured(R.id.warn_title_text));
        assertEquals(1, coloured(R.id.warn_info_2_text));

        // a gate item takes the selection from the cash grid
        item(R.id.bear_rv, 1).performClick();
        assertTrue(selected(R.id.bear_rv, 1));
        assertFalse(selected(R.id.amount_rv, 0));
        // Only one info panel shows at a time, the panel of the grid that holds the selection.
        assertEquals(View.GONE, shown(R.id.amount_info_ll));
        assertEquals(View.VISIBLE, shown(R.id.bear_info_ll));
        assertEquals("Withdraw Rp 60.000", text(R.id.bear_warn_title_text));
        assertEquals("2048 levels you need to clear: 10", text(R.id.bear_warn_info_1_text));
        assertEquals("Levels cleared so far: 3", text(R.id.bear_warn_info_2_text));

        // a login-days cash item with the balance it needs names the days
        DataCenter.putString("USER_AMOUNT", "60000");
        item(R.id.amount_rv, 1).performClick();
        assertFalse(selected(R.id.bear_rv, 1));
        assertEquals(View.GONE, shown(R.id.bear_info_ll));
        assertEquals("You need to log in for 3 days", text(R.id.warn_info_1_text));
        // Two coloured spans in the days line.
        assertEquals(2, coloured(R.id.warn_info_1_text));
        assertEquals("Days logged in so far: 2", text(R.id.warn_info_2_text));
    }

    @Test
    public void claimChecksRunInOrder() {
        WithdrawUpgrateTest.answerCheckData();
        open();
        // With the balance unset, the preselected first item and the second item both stop at the
        // balance check, which runs first.
        assertEquals(NO_CASH, press(screen, R.id.claim_fl));
        assertEquals(NO_CASH, claim(R.id.amount_rv, 1));
        // At 50000 the balance check passes, so each item shows its next failing check: the first
        // item NO_REST, the second DAYS, the third LEVEL.
        DataCenter.putString("USER_AMOUNT", "50000");
        assertEquals(NO_REST, claim(R.id.amount_rv, 0));
        assertEquals(DAYS, claim(R.id.amount_rv, 1));
        assertEquals(LEVEL, claim(R.id.amount_rv, 2));

        // The gate grid runs its own checks: the first item fails on gates, the second on NO_REST
        // and the third on level, where 5 is needed and 0 is held.
        assertEquals(GATES, claim(R.id.bear_rv, 0));
        assertEquals(NO_REST, claim(R.id.bear_rv, 1));
        assertEquals(LEVEL, claim(R.id.bear_rv, 2));
        assertEquals("Reach Level 5", text(R.id.bear_warn_info_1_text));
        assertEquals("Your current level: 0", text(R.id.bear_warn_info_2_text));
        DataCenter.putInt("USER_LEVEL", 5);
        // Once level 5 is stored, every local check passes and the claim reaches the server step.
        assertEquals(SERVER, claim(R.id.bear_rv, 2));
    }

    @Test
    public void detailsFormChecksTheFieldsAndShowsThemForConfirmation() {
        open();
        // Name is checked before account, so each missing field is reported in that order.
        assertEquals("Please enter your name", confirm());
        type(R.id.withdrawConfirm_name_et, "Budi");
        assertEquals("Please enter your account", confirm());
        type(R.id.withdrawConfirm_account_et, "123456789012345678");
        // An 18-digit account is refused, and the confirmation panel stays hidden.
        assertEquals("Incorrect account number", confirm());
        assertEquals(View.GONE, shown(R.id.infoConfirm_rl));

        // 17 digits with spaces around them are accepted; the panel shows them trimmed.
        type(R.id.withdrawConfirm_account_et, " 12345678901234567 ");
        assertNull(confirm());
        assertEquals(View.VISIBLE, shown(R.id.infoConfirm_rl));
        assertEquals("Budi", text(R.id.withdrawInfoConfirm_name_et));
        assertEquals("12345678901234567", text(R.id.withdrawInfoConfirm_account_et));
        // No account type has been chosen yet, so the default type's label shows.
        assertEquals("DANA", text(R.id.account_type_tv));
        assertEquals(View.GONE, shown(R.id.withdrawInfoConfirm_email_area_ll));
        shot(screen.getWindow().getDecorView(), "withdraw_2048_confirm");
        // back closes the confirmation; OVO chosen, confirmed again: the event went out once
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, shown(R.id.infoConfirm_rl));
        screen.findViewById(R.id.ovo_tv).performClick();
        confirm();
        assertEquals("OVO", text(R.id.account_type_tv));
        // Two accepted confirmations log Withdrawal_show_B only once.
        assertEquals(1, analytics("Withdrawal_show_B").size());
        // The update button closes the panel and logs Withdrawal_return once.
        screen.findViewById(R.id.infoupdate_fl).performClick();
        assertEquals(View.GONE, shown(R.id.infoConfirm_rl));
        assertEquals(1, analytics("Withdrawal_return").size());

        // Brazil asks for an email only
        DataCenter.putString(StatisticsHelper.KEY_COUNTRY, "2");
        // With country 2 stored the form requires an email; the email is trimmed, and the name and
        // account areas are hidden in the confirmation.
        assertEquals("Please enter your email", confirm());
        type(R.id.withdrawConfirm_email_et, " joao@mail.com ");
        assertNull(confirm());
        assertEquals("joao@mail.com", text(R.id.withdrawInfoConfirm_email_et));
        assertEquals(View.VISIBLE, shown(R.id.withdrawInfoConfirm_email_area_ll));
        assertEquals(View.GONE, shown(R.id.withdrawInfoConfirm_name_ll));
        assertEquals(View.GONE, shown(R.id.withdrawInfoConfirm_account_area_ll));
    }
}
