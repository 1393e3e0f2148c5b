/*
 * Shows the saved withdrawal details from DataCenter and asks the user to confirm or change them.
 * The details are the pay type, user name and account under the keys PAY_TYPE, PAY_USERNAME and
 * PAY_ACCOUNT, which WithdrawInputDialog writes. Both buttons report through the optional
 * OnButtonClick given to the Builder and then close the dialog.
 */
package com.valrera.android.sdk.loading;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrera.android.sdk.PopManagerManager;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.database.DataCenter;

public class WithdrawConfirmDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    /**
     * May be null when the Builder's setButtonClick was never called; clicks then only close the
     * dialog.
     */
    private PopManagerManager.OnButtonClick mButtonClick;

    private TextView withdrawInfoConfirm_account_et, account_type_tv, withdrawInfoConfirm_name_et;
    private FrameLayout infoupdate_fl, infoconfirm_fl;

    /**
     * The builder supplies the context and the optional click callback; nothing else is
     * configured.
     */
    public WithdrawConfirmDialog(Builder builder) {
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
        return R.layout.ppl_dialog_confirm_withdraw_yn;
    }

    @Override
    protected void initView() {

        account_type_tv = findViewById(R.id.account_type_tv);
        withdrawInfoConfirm_name_et = findViewById(R.id.withdrawInfoConfirm_name_et);
        withdrawInfoConfirm_account_et = findViewById(R.id.withdrawInfoConfirm_account_et);

        infoupdate_fl = findViewById(R.id.infoupdate_fl);
        infoconfirm_fl = findViewById(R.id.infoconfirm_fl);

        // Missing keys fall back to empty strings, so the text views show blanks rather than
        // failing.
        String mPayType = DataCenter.getString("PAY_TYPE", "");
        String username = DataCenter.getString("PAY_USERNAME", "");
        String account = DataCenter.getString("PAY_ACCOUNT", "");

        account_type_tv.setText(mPayType);
        withdrawInfoConfirm_name_et.setText(username);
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
        // The update frame maps to onCancelClick and the confirm frame to onConfirmClick. In both
        // cases the callback runs before cancel is called, and any other view id is ignored.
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
         * Returns the builder so calls can be chained before build.
         */
        public Builder setButtonClick(PopManagerManager.OnButtonClick mButtonClick) {
            this.mButtonClick = mButtonClick;
            return this;
        }


        public WithdrawConfirmDialog build() {
            return new WithdrawConfirmDialog(this);
        }
    }

}
