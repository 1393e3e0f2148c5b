/*
 * Collects withdrawal details and saves them to DataCenter for the confirm dialog to read: a pay
 * type toggled between "DANA" and "OVO", a name and an account. initView pre-fills the form from
 * the stored values. Each pay-type switch rebuilds the info line, where a span highlights the
 * pay-type name. Confirm validates and saves, while close only closes. Either way the dialog is
 * cancelled first, and the result goes to the OnButtonClick if one was set, otherwise to the
 * bridge callback "withdraw_info_close".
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

public class WithdrawInputDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private PopManagerManager.OnButtonClick mButtonClick;

    private TextView dana_tv, ovo_tv, info_tv;
    private ImageView confirm_iv, close_iv;
    private EditText name_et, account_et;

    /**
     * Defaults to "DANA". It is replaced by the stored type only when all three stored values are
     * present, and later by the toggle clicks.
     */
    private String mPayType = "DANA";

    public WithdrawInputDialog(Builder builder) {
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
        return R.layout.ppl_dialog_info_withdraw_yn;
    }

    @Override
    protected void initView() {
        // Not cancelable, so back presses and outside taps cannot dismiss it without one of the
        // buttons reporting a result.
        setCancelable(false);
        dana_tv = findViewById(R.id.dana_tv);
        ovo_tv = findViewById(R.id.ovo_tv);
        info_tv = findViewById(R.id.info_tv);
        confirm_iv = findViewById(R.id.confirm_iv);
        close_iv = findViewById(R.id.close_iv);
        name_et = findViewById(R.id.name_et);
        account_et = findViewById(R.id.account_et);

        // This local shadows the field; the field takes its value only inside the check below.
        String mPayType = DataCenter.getString("PAY_TYPE", "");
        String username = DataCenter.getString("PAY_USERNAME", "");
        String account = DataCenter.getString("PAY_ACCOUNT", "");
        // Pre-fill is all or nothing: if any of the three stored values is empty, the form starts
        // blank with "DANA".
        if (!TextUtils.isEmpty(mPayType) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(account)) {
            this.mPayType = mPayType;
            name_et.setText(username);
            account_et.setText(account);
            // Only "OVO" changes the backgrounds; any other stored type keeps the layout's initial
            // backgrounds.
            if (this.mPayType.equals("OVO")) {
                dana_tv.setBackgroundResource(R.drawable.rectangle_paytype_unselect);
                ovo_tv.setBackgroundResource(R.drawable.rectangle_paytype_select);
            }
        }

        setInfo();

        dana_tv.setOnClickListener(this);
        ovo_tv.setOnClickListener(this);
        confirm_iv.setOnClickListener(this);
        close_iv.setOnClickListener(this);
    }

    /**
     * Needs mPayType set and info_tv found. It is run again on every toggle so the message names
     * the current type.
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
        if (view.getId() == R.id.dana_tv) {
            mPayType = "DANA";
            dana_tv.setBackgroundResource(R.drawable.rectangle_paytype_select);
            ovo_tv.setBackgroundResource(R.drawable.rectangle_paytype_unselect);
            setInfo();
        } else if (view.getId() == R.id.ovo_tv) {
            mPayType = "OVO";
            dana_tv.setBackgroundResource(R.drawable.rectangle_paytype_unselect);
            ovo_tv.setBackgroundResource(R.drawable.rectangle_paytype_select);
            setInfo();
        } else if (view.getId() == R.id.confirm_iv) {
            save();
        } else if (view.getId() == R.id.close_iv) {
            // Cancels before reporting, the reverse of the order in the confirm dialogs.
            cancel();
            if (mButtonClick != null)
                mButtonClick.onCancelClick();
            else
                BridgeHelper.getBridge().XSSdkCallback("withdraw_info_close", "{}");
        }
    }

    /**
     * Trims the name and then the account. On the first blank one it shows the same empty-field
     * toast and returns, so nothing is saved. Only when both are present are the three values
     * written; the dialog then closes and reports confirm. For example, a name typed as "  ab " is
     * stored as "ab".
     */
    private void save() {
        String username = name_et.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(mContext, mContext.getString(R.string.withdraw_info_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        String account = account_et.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(mContext, mContext.getString(R.string.withdraw_info_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        DataCenter.putString("PAY_TYPE", mPayType);
        DataCenter.putString("PAY_USERNAME", username);
        DataCenter.putString("PAY_ACCOUNT", account);

        cancel();

        if (mButtonClick != null)
            mButtonClick.onConfirmClick();
        else
            BridgeHelper.getBridge().XSSdkCallback("withdraw_info_close", "{}");
    }

    /**
     * Colours the last occurrence of subString. If "OVO" begins at index 20, the span covers 20 to
     * 23, with 23 excluded. It relies on the formatted message containing subString, since
     * lastIndexOf gives -1 otherwise.
     */
    private SpannableString getClickableSpan(String info, String subString) {
        SpannableString spanString = new SpannableString(info);
        Clickable clickableSpan = new Clickable();
        int start = info.lastIndexOf(subString);
        int end = start + subString.length();
        spanString.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * Restyles the spanned text in a fixed colour with no underline.
     */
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

        /**
         * Chainable; with no callback set, close and confirm fall back to the bridge callback.
         */
        public Builder setButtonClick(PopManagerManager.OnButtonClick mButtonClick) {
            this.mButtonClick = mButtonClick;
            return this;
        }


        public WithdrawInputDialog build() {
            return new WithdrawInputDialog(this);
        }
    }

}
