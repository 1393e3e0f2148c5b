/*
 * Wraps a loading indicator in a dialog made through its Builder. Once initView has looked up the
 * indicator, smoothToShow and smoothToHide pass straight to it.
 */
package com.valrera.android.sdk.loading;

import android.content.Context;
import android.view.View;

import com.valrera.android.sdk.R;

public class LoadingDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;

    /**
     * Stays null until initView runs, which is why both animation methods check it first.
     */
    private AVLoadingIndicatorView iav;
    /**
     * Keeps the builder's context and returns it from getActivityContext.
     */
    public LoadingDialog(Builder builder) {
        super(builder.mContext);
        this.mContext = builder.mContext;

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Does nothing if it is called before initView has found the indicator.
     */
    public void smoothToShow(){
        if (null != iav) {
            iav.smoothToShow();
        }
    }
    public void smoothToHide(){
        if (null != iav) {
            iav.smoothToHide();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_loading;
    }

    @Override
    protected void initView() {
        iav = findViewById(R.id.avi);
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    public static class Builder {

        private Context mContext;


        public Builder(Context context){
            this.mContext = context;

        }


        public LoadingDialog build() {
            return new LoadingDialog(this);
        }
    }

}
