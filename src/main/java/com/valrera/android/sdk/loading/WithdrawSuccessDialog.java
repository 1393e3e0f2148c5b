/*
 * Shows the amount of a finished withdrawal, prefixed by the withdraw_unit string and a space,
 * with a single close button. The amount and an optional OnButtonClick come from the Builder.
 * Closing reports onCancelClick when a callback exists and then cancels.
 */
package com.valrera.android.sdk.loading;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrera.android.sdk.PopManagerManager;
import com.valrera.android.sdk.R;

public class WithdrawSuccessDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private PopManagerManager.OnButtonClick mButtonClick;

    /**
     * Set only through Builder.setAmount. If that was never called, the shown text ends in "null",
     * because string concatenation prints null that way.
     */
    private String mAmount;
    private TextView amount_tv;
    private ImageView close_iv;

    public WithdrawSuccessDialog(Builder builder) {
        super(builder.mContext);
        this.mContext = builder.mContext;
        this.mButtonClick = builder.mButtonClick;
        this.mAmount = builder.mAmount;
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
        return R.layout.ppl_dialog_success_withdraw_yn;
    }

    @Override
    protected void initView() {

        amount_tv = findViewById(R.id.amount_tv);
        close_iv = findViewById(R.id.close_iv);

        // For a unit string "U" and an amount "15000", the text reads "U 15000".
        amount_tv.setText(mContext.getString(R.string.withdraw_unit) + " " + mAmount);
        close_iv.setOnClickListener(this);
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View view) {
        // Only the close image has a listener; the callback comes before cancel.
        if (view.getId() == R.id.close_iv) {

            if (mButtonClick != null)
                mButtonClick.onCancelClick();

            cancel();
        }
    }

    public static class Builder {

        private Context mContext;

        private PopManagerManager.OnButtonClick mButtonClick;

        private String mAmount;

        public Builder(Context context) {
            this.mContext = context;

        }

        public Builder setButtonClick(PopManagerManager.OnButtonClick mButtonClick) {
            this.mButtonClick = mButtonClick;
            return this;
        }

        /**
         * Takes the amount as already formatted text, which is shown unchanged.
         */
        public Builder setAmount(String mAmount) {
            this.mAmount = mAmount;
            return this;
        }

        public WithdrawSuccessDialog build() {
            return new WithdrawSuccessDialog(this);
        }
    }

}
