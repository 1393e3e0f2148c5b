/*
 * Asks for a withdrawal account only, with the pay type fixed at "PAGBANK", and saves both to
 * DataCenter under PAY_ACCOUNT and PAY_TYPE. The account field is pre-filled from any stored
 * value, and the info line highlights the pay-type name. Confirm validates, saves, cancels and
 * then reports, while close cancels and reports. Reports go to the OnButtonClick when one was
 * given, otherwise to the bridge callback "withdraw_info_close".
 */
package com.valrera.android.sdk.loading;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.PopManagerManager;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;

public class WithdrawInputDialogBX extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private PopManagerManager.OnButtonClick mButtonClick;

    private TextView info_tv;
    private ImageView confirm_iv, close_iv;
    private EditText account_et;

    /**
     * Never reassigned in this class, so every save stores "PAGBANK".
     */
    private String mPayType = "PAGBANK";

    public WithdrawInputDialogBX(Builder builder) {
        super(builder.mContext);
        this.mContext = builder.mContext;
        mButtonClick = builder.mButtonClick;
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
        return R.layout.ppl_dialog_info_withdraw_bx;
    }

    @Override
    protected void initView() {
        // Back presses and outside taps cannot dismiss it, so the user closes it through a button
        // that reports a result.
        setCancelable(false);
        info_tv = findViewById(R.id.info_tv);
        confirm_iv = findViewById(R.id.confirm_iv);
        close_iv = findViewById(R.id.close_iv);
        account_et = findViewById(R.id.account_et);

        String account = DataCenter.getString("PAY_ACCOUNT", "");
        // Only the account is pre-filled; the stored pay type is not read here.
        if (!TextUtils.isEmpty(account)) {
            account_et.setText(account);
        }

        setInfo();

        confirm_iv.setOnClickListener(this);
        close_iv.setOnClickListener(this);
    }

    /**
     * Built once from initView, since nothing here changes mPayType afterwards.
     */
    private void setInfo() {
        String info = mContext.getString(R.string.withdraw_info_warn_2, mPayType);
        info_tv.setText(getClickableSpan(info, mPayType));
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm_iv) {
            save();
        } else if (view.getId() == R.id.close_iv) {
            // Cancels before reporting, so the callback runs after the dialog has been told to
            // close.
            cancel();
            if (mButtonClick != null)
                mButtonClick.onCancelClick();
            else
                BridgeHelper.getBridge().XSSdkCallback("withdraw_info_close", "{}");
        }
    }

    /**
     * A blank or whitespace-only account shows the empty-field toast and saves nothing. Otherwise
     * the trimmed account and the fixed pay type are written. No user name is written, so any
     * earlier PAY_USERNAME stays as it was.
     */
    private void save() {
        String account = account_et.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(mContext, mContext.getString(R.string.withdraw_info_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        DataCenter.putString("PAY_ACCOUNT", account);
        DataCenter.putString("PAY_TYPE", mPayType);

        cancel();

        if (mButtonClick != null)
            mButtonClick.onConfirmClick();
        else
            BridgeHelper.getBridge().XSSdkCallback("withdraw_info_close", "{}");
    }

    /**
     * Highlights the last match of subString. For "PAGBANK" starting at index 10, the span runs
     * from 10 to 17 with the end excluded. The message must contain subString, because lastIndexOf
     * returns -1 otherwise.
     */
    private SpannableString getClickableSpan(String info, String subString) {
        SpannableString spanString = new SpannableString(info);
        Clickable clickableSpan = new Clickable();
        int start = info.lastIndexOf(subString);
        int end = start + subString.length();
        spanString.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    static class Clickable extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#E41E0B"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }

    public static class Builder {

        private Context mContext;

        private PopManagerManager.OnButtonClick mButtonClick;


        public Builder(Context context) {
            this.mContext = context;

        }

        public Builder setButtonClick(PopManagerManager.OnButtonClick mButtonClick) {
            this.mButtonClick = mButtonClick;
            return this;
        }


        public WithdrawInputDialogBX build() {
            return new WithdrawInputDialogBX(this);
        }
    }

}
