package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.valrera.android.sdk.loading.LoadingDialog;

/**
 * Base of the withdraw screens. onCreate sets the layout from getLayoutResId, then calls initView
 * and initData in that order, so initData may use every view that initView looked up.
 */
public abstract class BaseActivity extends Activity {

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    /**
     * Subclasses override this to look up their views and call super first.
     */
    protected void initView() {
    }

    protected abstract void initData();

    /**
     * Shows the loading dialog, reusing the one already built. Must be called on the UI thread.
     */
    protected void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog.Builder(this).build();
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.smoothToShow();
    }

    /**
     * Hides the loading dialog if it is showing. Safe from any thread: the work is posted to the
     * UI thread, and extra calls do nothing.
     */
    protected void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.smoothToHide();
                    mLoadingDialog.cancel();
                }
            }
        });
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
