/*
 * Shows withdrawal dialogs through their builders. The input and confirm dialogs each have two
 * variants, and the BX variant is chosen whenever IDT.getCountry() returns "2"; the success dialog
 * has a single variant. Only the no-argument overload moves to the main thread and uses
 * AdVideoHelper.mainActivity; the others use the caller's activity and thread.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valrera.android.sdk.loading.WithdrawConfirmDialog;
import com.valrera.android.sdk.loading.WithdrawConfirmDialogBX;
import com.valrera.android.sdk.loading.WithdrawInputDialog;
import com.valrera.android.sdk.loading.WithdrawInputDialogBX;
import com.valrera.android.sdk.loading.WithdrawSuccessDialog;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.IDT;

public class PopManagerManager {

    /**
     * Main-looper handler, used only by the no-argument showWithdrawInfoView.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static PopManagerManager getInstance() {
        return InstanceHolder.popManagerManager;
    }

    private static class InstanceHolder {
        private static final PopManagerManager popManagerManager = new PopManagerManager();
    }

    public void showWithdrawInfoView() {
        // Posting lets this be called from any thread, because dialogs must be shown on the UI
        // thread. The activity is read when the post runs, not at call time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String country = IDT.getCountry();
                if("2".equals(country)){
                    new WithdrawInputDialogBX.Builder(AdVideoHelper.mainActivity.get()).build().show();
                }else{
                    new WithdrawInputDialog.Builder(AdVideoHelper.mainActivity.get()).build().show();
                }
            }
        });
    }

    /**
     * Runs on the calling thread, which must be the UI thread; the click callback is handed to the
     * builder unchanged.
     */
    public void showWithdrawInfoView(OnButtonClick onButtonClick, Activity activity) {
        String country = IDT.getCountry();
        if("2".equals(country)){
            new WithdrawInputDialogBX.Builder(activity)
                    .setButtonClick(onButtonClick)
                    .build()
                    .show();
        }else{
            new WithdrawInputDialog.Builder(activity)
                    .setButtonClick(onButtonClick)
                    .build()
                    .show();
        }
    }

    /**
     * Uses the same country check as the input dialog, so both steps of a withdrawal show the same
     * variant.
     */
    public void showWithdrawConfirmView(OnButtonClick onButtonClick, Activity activity) {
        String country = IDT.getCountry();
        if("2".equals(country)){
            new WithdrawConfirmDialogBX.Builder(activity)
                    .setButtonClick(onButtonClick)
                    .build().show();
        }else{
            new WithdrawConfirmDialog.Builder(activity)
                    .setButtonClick(onButtonClick)
                    .build().show();
        }
    }

    /**
     * The amount string is passed to the dialog as is, with no country-based variant.
     */
    public void showWithdrawSuccessView(String amount, OnButtonClick onButtonClick, Activity activity) {
        new WithdrawSuccessDialog.Builder(activity)
                .setButtonClick(onButtonClick)
                .setAmount(amount)
                .build().show();
    }

    /**
     * Callback that callers implement and that is passed through to the dialog builders.
     */
    public interface OnButtonClick{
        void onConfirmClick();
        void onCancelClick();
    }

}
