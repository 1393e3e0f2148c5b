/*
 * Runs the same confirmation step as WithdrawConfirmDialog but with its own layout and without a
 * user name. It shows the stored pay type and account from the DataCenter keys PAY_TYPE and
 * PAY_ACCOUNT, which WithdrawInputDialogBX writes. Both buttons notify the optional OnButtonClick
 * and then cancel.
 */
package com.valrera.android.sdk.loading;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrera.android.sdk.PopManagerManager;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.database.DataCenter;

public class WithdrawConfirmDialogBX extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Null unless it was set on the Builder; clicks then just cancel the dialog.
     */
    private PopManagerManager.OnButtonClick mButtonClick;

    private TextView withdrawInfoConfirm_account_et, account_type_tv;
    private FrameLayout infoupdate_fl, infoconfirm_fl;

    /**
     * Copies the builder's context, used as the activity context, and its optional callback.
     */
    public WithdrawConfirmDialogBX(Builder builder) {
        super(builder.mContext);
        this.mContext = builder.mContext;
        this.mButtonClick = builder.mButtonClick;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_confirm_withdraw_bx;
    }

    @Override
    protected void initView() {

        account_type_tv = findViewById(R.id.account_type_tv);
        withdrawInfoConfirm_account_et = findViewById(R.id.withdrawInfoConfirm_account_et);

        infoupdate_fl = findViewById(R.id.infoupdate_fl);
        infoconfirm_fl = findViewById(R.id.infoconfirm_fl);

        // Empty-string defaults leave the fields blank when no details have been saved yet.
        String mPayType = DataCenter.getString("PAY_TYPE", "");
        String account = DataCenter.getString("PAY_ACCOUNT", "");

        account_type_tv.setText(mPayType);
        withdrawInfoConfirm_account_et.setText(account);

        infoupdate_fl.setOnClickListener(this);
        infoconfirm_fl.setOnClickListener(this);
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View view) {
        // Update maps to onCancelClick and confirm to onConfirmClick, with the callback running
        // before cancel. Clicks on any other view id do nothing.
        if (view.getId() == R.id.infoupdate_fl) {
            if (mButtonClick != null)
                mButtonClick.onCancelClick();

            cancel();
        } else if (view.getId() == R.id.infoconfirm_fl) {
            if (mButtonClick != null)
                mButtonClick.onConfirmClick();

            cancel();
        }
    }

    public static class Builder {

        private Context mContext;

        private PopManagerManager.OnButtonClick mButtonClick;


        public Builder(Context context) {
            this.mContext = context;

        }

        /**
         * Chainable; passing null keeps the dialog working with no callbacks.
         */
        public Builder setButtonClick(PopManagerManager.OnButtonClick mButtonClick) {
            this.mButtonClick = mButtonClick;
            return this;
        }


        public WithdrawConfirmDialogBX build() {
            return new WithdrawConfirmDialogBX(this);
        }
    }

}
