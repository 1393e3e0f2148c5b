/*
 * Starts the app under Robolectric, opens the withdraw screen with the extras the game would pass,
 * then prints the screen's visible texts and saves a picture of it. openWithdrawScreen builds the
 * intent, waits for the login-days tiles, lays the window out at a fixed width and hands the root
 * to print, which walks the view tree depth first.
 */
package com.valvoria.bubble;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.WithdrawUpgrateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: the app as Android starts it, then the withdraw screen as the game
 * opens it (extras "type" and "pos", from -Dtype and -Dpos), its texts printed and its picture
 * written to target/withdraw_upgrate.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void openWithdrawScreen() throws IOException {
        // Integer.getInteger reads system properties, so a run without -Dtype or -Dpos uses type 2
        // and pos 0.
        Intent intent = new Intent(game, WithdrawUpgrateActivity.class)
                .putExtra("type", Integer.getInteger("type", 2))
                .putExtra("pos", Integer.getInteger("pos", 0));
        Activity screen = Robolectric.buildActivity(WithdrawUpgrateActivity.class, intent).setup().get();
        ViewGroup tiles = screen.findViewById(com.valrera.android.sdk.R.id.logindays_container_ll);
        // Without this wait the output could show a screen whose tile row is still empty.
        waitFor(() -> tiles.getChildCount() > 0);

        View root = screen.getWindow().getDecorView();
        // The width is fixed at 1080 px and the height is UNSPECIFIED, so the decor view takes its
        // full content height and the picture is not cut off at a screen edge.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        System.out.println("Withdraw screen shows:");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/withdraw_upgrate.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/withdraw_upgrate.png");
    }

    private static void print(View view) {
        // A hidden or gone view also hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls to the ViewGroup branch, which a TextView never
        // matches, so it prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
