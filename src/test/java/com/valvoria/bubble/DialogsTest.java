/*
 * Drives the withdraw details dialogs through PopManagerManager on top of the launched activity.
 * Each test checks which dialog class appears, what ends up in DataCenter, and which callbacks or
 * game events fire. The helpers idle the main looper before or after they act, because the dialogs
 * are shown and dismissed through posted work. Taps records callbacks in call order, so a test can
 * compare the whole sequence across several dialogs. Native graphics mode and the fixed screen
 * qualifiers let shot draw the real window into a PNG of a known size.
 */
package com.valvoria.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.sdk.PopManagerManager;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.loading.WithdrawConfirmDialog;
import com.valrera.android.sdk.loading.WithdrawConfirmDialogBX;
import com.valrera.android.sdk.loading.WithdrawInputDialog;
import com.valrera.android.sdk.loading.WithdrawInputDialogBX;
import com.valrera.android.sdk.loading.WithdrawSuccessDialog;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** The withdraw details dialogs that PopManagerManager shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi")
public class DialogsTest extends AppTestBase {
    /**
     * Expected toast text whenever a confirm tap finds a required field empty or made only of
     * spaces; tests compare it with the latest toast.
     */
    static final String EMPTY = "Please fill in all the fields";

    /** Records the dialog's confirm and cancel taps. */
    static class Taps implements PopManagerManager.OnButtonClick {
        /**
         * Names are appended in call order and tests compare the whole list, so a confirm from one
         * dialog and a close from the next read as [confirm, cancel].
         */
        final List<String> got = new ArrayList<>();
        public void onConfirmClick() { got.add("confirm"); }
        public void onCancelClick() { got.add("cancel"); }
    }

    /**
     * Idles first so a dialog posted to the main looper is really on screen, then takes the newest
     * dialog Robolectric recorded; the assertion stops a test from inspecting a dialog that was
     * already dismissed.
     */
    static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The cast means id must name a TextView or a subclass such as the edit fields; an id not in
     * the dialog gives a null view and a NullPointerException, not an empty string.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets the dismissals, toasts and callbacks that the click handler
     * queued run before the test asserts.
     */
    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves what the window shows as target/screens/<name>.png. */
    static void shot(View window, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the window's laid-out size; createBitmap throws on a zero width or height, so the
        // view must already have been measured and laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use; the FileOutputStream then overwrites any PNG of the
        // same name from an earlier run.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless; an IOException is
            // rethrown unchecked so the test fails without declaring it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void inputDialogSavesFilledDetailsAndConfirmDialogShowsThem() {
        Taps taps = new Taps();
        PopManagerManager.getInstance().showWithdrawInfoView(taps, game);
        Dialog input = shown();
        assertTrue(input instanceof WithdrawInputDialog);
        assertTrue(text(input, R.id.info_tv).contains("your DANA account"));
        shot(input.getWindow().getDecorView(), "dialog_input");

        // an empty or blank field: a toast, nothing saved, the dialog stays
        tap(input, R.id.confirm_iv);
        assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
        ((TextView) input.findViewById(R.id.name_et)).setText(" Budi ");
        ((TextView) input.findViewById(R.id.account_et)).setText("  ");
        tap(input, R.id.confirm_iv);
        // One toast for each refused confirm: the padded name alone does not satisfy the check
        // while the account is blank.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(input.isShowing());
        assertEquals("", DataCenter.getString("PAY_TYPE", ""));
        assertTrue(taps.got.isEmpty());

        // Tapping the other pay type's label switches both the hint text and the type that the
        // next save stores.
        tap(input, R.id.ovo_tv);
        assertTrue(text(input, R.id.info_tv).contains("your OVO account"));
        ((TextView) input.findViewById(R.id.account_et)).setText(" 0812345 ");
        // Both fields are now non-blank, and the saved values below show that leading and trailing
        // spaces are trimmed before saving.
        tap(input, R.id.confirm_iv);
        assertFalse(input.isShowing());
        assertEquals(List.of("confirm"), taps.got);
        assertEquals("OVO", DataCenter.getString("PAY_TYPE", ""));
        assertEquals("Budi", DataCenter.getString("PAY_USERNAME", ""));
        assertEquals("0812345", DataCenter.getString("PAY_ACCOUNT", ""));

        // opened again it shows what was saved; closing reports a cancel, not the game event
        PopManagerManager.getInstance().showWithdrawInfoView(taps, game);
        Dialog again = shown();
        assertEquals("Budi", text(again, R.id.name_et));
        assertEquals("0812345", text(again, R.id.account_et));
        assertTrue(text(again, R.id.info_tv).contains("your OVO account"));
        tap(again, R.id.close_iv);
        assertFalse(again.isShowing());
        assertEquals(List.of("confirm", "cancel"), taps.got);
        assertTrue(gameGot("withdraw_info_close").isEmpty());

        PopManagerManager.getInstance().showWithdrawConfirmView(taps, game);
        Dialog confirm = shown();
        assertTrue(confirm instanceof WithdrawConfirmDialog);
        // The confirm dialog reads back the type, name and account that the input dialog saved.
        assertEquals("OVO", text(confirm, R.id.account_type_tv));
        assertEquals("Budi", text(confirm, R.id.withdrawInfoConfirm_name_et));
        assertEquals("0812345", text(confirm, R.id.withdrawInfoConfirm_account_et));
        shot(confirm.getWindow().getDecorView(), "dialog_confirm");
        // This area is the confirm dialog's accept control: the tap dismisses it and reports
        // confirm, the third entry in the list.
        tap(confirm, R.id.infoconfirm_fl);
        assertFalse(confirm.isShowing());
        assertEquals(List.of("confirm", "cancel", "confirm"), taps.got);
    }

    @Test
    public void withoutCallbackTheGameGetsWithdrawInfoClose() {
        // the game's call: posted, shown over the launcher
        PopManagerManager.getInstance().showWithdrawInfoView();
        Dialog input = shown();
        assertTrue(input instanceof WithdrawInputDialog);
        tap(input, R.id.close_iv);
        assertFalse(input.isShowing());
        // With no callback passed, the close reaches the game as an empty JSON object, and nothing
        // is saved.
        assertEquals(List.of("{}"), gameGot("withdraw_info_close"));
        assertEquals("", DataCenter.getString("PAY_ACCOUNT", ""));

        // a save sends the same event
        PopManagerManager.getInstance().showWithdrawInfoView();
        Dialog again = shown();
        ((TextView) again.findViewById(R.id.name_et)).setText("Budi");
        ((TextView) again.findViewById(R.id.account_et)).setText("0812");
        tap(again, R.id.confirm_iv);
        assertFalse(again.isShowing());
        assertEquals(List.of("{}", "{}"), gameGot("withdraw_info_close"));
        // No pay type was tapped, so the save stores the default type that the first test's hint
        // started on.
        assertEquals("DANA", DataCenter.getString("PAY_TYPE", ""));
    }

    @Test
    public void brazilGetsTheAccountOnlyDialogs() {
        // Country code "2" selects the BX dialog classes; the pre-saved username lets the test
        // check that the account-only save leaves it alone.
        DataCenter.putString(StatisticsHelper.KEY_COUNTRY, "2");
        DataCenter.putString("PAY_USERNAME", "Old");
        Taps taps = new Taps();
        PopManagerManager.getInstance().showWithdrawInfoView(taps, game);
        Dialog input = shown();
        assertTrue(input instanceof WithdrawInputDialogBX);
        assertTrue(text(input, R.id.info_tv).contains("your PAGBANK account"));
        shot(input.getWindow().getDecorView(), "dialog_input_bx");
        tap(input, R.id.confirm_iv);
        // The BX dialog has only the account field, so an empty account alone triggers the toast.
        assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        ((TextView) input.findViewById(R.id.account_et)).setText(" joao@mail.com ");
        tap(input, R.id.confirm_iv);
        assertFalse(input.isShowing());
        assertEquals("PAGBANK", DataCenter.getString("PAY_TYPE", ""));
        assertEquals("joao@mail.com", DataCenter.getString("PAY_ACCOUNT", ""));
        // The BX save writes the type and the account only, so the older username survives.
        assertEquals("Old", DataCenter.getString("PAY_USERNAME", ""));

        PopManagerManager.getInstance().showWithdrawConfirmView(taps, game);
        Dialog confirm = shown();
        assertTrue(confirm instanceof WithdrawConfirmDialogBX);
        assertEquals("PAGBANK", text(confirm, R.id.account_type_tv));
        assertEquals("joao@mail.com", text(confirm, R.id.withdrawInfoConfirm_account_et));
        // The BX confirm layout has no name field, so findViewById returns null.
        assertNull(confirm.findViewById(R.id.withdrawInfoConfirm_name_et));
        // This control reports cancel, the same callback that a close gives, and the dialog still
        // dismisses.
        tap(confirm, R.id.infoupdate_fl);
        assertFalse(confirm.isShowing());
        assertEquals(List.of("confirm", "cancel"), taps.got);

        // one success dialog for every country
        PopManagerManager.getInstance().showWithdrawSuccessView("25.000,00", taps, game);
        Dialog success = shown();
        assertTrue(success instanceof WithdrawSuccessDialog);
        // The amount string is shown as passed, with a currency prefix added in front and no
        // reformatting.
        assertEquals("Rp 25.000,00", text(success, R.id.amount_tv));
        shot(success.getWindow().getDecorView(), "dialog_success");
        tap(success, R.id.close_iv);
        assertFalse(success.isShowing());
        assertEquals(List.of("confirm", "cancel", "cancel"), taps.got);
    }
}
