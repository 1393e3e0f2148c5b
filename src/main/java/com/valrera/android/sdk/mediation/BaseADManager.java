/*
 * Base class for the ad managers, showing a loading dialog on the main thread while an ad is not
 * ready and dismissing it again. isPlay is shared with subclasses to mark that a caller is waiting
 * for a show. showLoading posts the dialog build and a 5-second timeout that clears isPlay,
 * reports it through logShowBeyoud and closes the dialog.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valrera.android.sdk.loading.LoadingDialog;

public class BaseADManager {

    /**
     * True while a show was asked for but the ad was not ready yet.
     */
    protected boolean isPlay = false;
    private LoadingDialog dialog;


    private final Handler handler = new Handler(Looper.getMainLooper());

    protected void showLoading(Activity activity) {
        if (dialog == null || !dialog.isShowing()) { // 为空，或者没有显示
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog = new LoadingDialog.Builder(activity).build();
                    dialog.show();
                    dialog.smoothToShow();
                }
            });

            // Fires 5000 ms later even if the ad has shown; isPlay decides whether it counts as a
            // timeout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPlay) {
                        isPlay = false;
                        logShowBeyoud("Timeout");
                    }
                    cancelDialog();
                }
            }, 5000);
        }

    }

    protected void cancelDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starts the hide animation first; the cancel 100 ms later lets it play
                        // before the dialog is dropped.
                        if (dialog != null && dialog.isShowing()) dialog.smoothToHide();
                    }
                });

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                            // Cleared so the next showLoading builds a new dialog.
                            dialog = null;
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * No-op hook; subclasses override it to report show failures.
     */
    protected void logShowBeyoud(String error) {
    }
}
