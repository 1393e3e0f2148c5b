/*
 * Shows a withdrawal screen with two grids of options, a cash amount grid and a bear grid. Each
 * grid is filled from a config that XSBusiSdk loads asynchronously in initData, using views that
 * initView has already bound. Tapping a tile calls amountItemChecked, which leaves one tile
 * selected across both grids, records it in selectedItem or selectedBearItem, sets mBear, and
 * rewrites the matching hint panel through updateInfo or updateBearInfo. The claim button hands
 * the current selection to one of the two withdraw overloads, which check the option against
 * balance, count, remaining stock, login days and level, and show a toast for the first rule that
 * decides. Overlays collect and echo payout details with rows switched on IDT.getCountry(), and
 * the back key closes an open overlay before leaving the screen.
 */
package com.valrera.android.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.yinsi.DensityUtils;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawBearConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigBearBean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * Screen state lives in fields set by the two config callbacks and by amountItemChecked. Most
 * views are looked up once in initView and its helpers; the overlay labels are looked up again
 * each time an overlay opens.
 */
public class Withdraw2048OverseaActivity extends BaseActivity {

    private FrameLayout confirm_fl;
    private EditText withdrawConfirm_account_et,withdrawConfirm_name_et,withdrawConfirm_email_et;
    /**
     * The cash option picked last. It is set when the amount config arrives and on each cash tile
     * tap, and the claim button reads it while mBear is false; until the config arrives it is null
     * and a claim gets the choose_amount toast.
     */
    private WithdrawItemV3 selectedItem;
    private RecyclerView amount_rv;
    /**
     * Null until the amount config arrives, which is why amountItemChecked checks it before
     * notifying.
     */
    private Withdraw2048OverseaActivity.AmountAdapter mAdapter;
    private RelativeLayout withdrawConfirm_rl,infoConfirm_rl;
    private LinearLayout yinni_pay_type_ll,baxi_pay_type_ll;
    private LinearLayout bear_ll;
    /**
     * withdrawSucTip is bound by initWithdrawSucTipView, and onKeyDown hides it on back.
     */
    private View withdrawConfirmClose,withdrawInfoConfirmClose,withdrawSucTip;
    private TextView withdrawConfirm_name_tv,withdrawConfirm_account_tv,withdrawConfirm_email_tv;
    private RelativeLayout withdrawConfirm_name_ll,withdrawConfirm_account_ll,withdrawConfirm_email_ll;
    private RelativeLayout withdrawInfoConfirm_name_ll,withdrawInfoConfirm_account_area_ll,withdrawInfoConfirm_email_area_ll;
    private TextView withdrawInfoConfirm_name_tv,withdrawInfoConfirm_account_tv,withdrawInfoConfirm_email_tv;
    private TextView withdrawInfoConfirm_name_et,withdrawInfoConfirm_account_et,withdrawInfoConfirm_email_et;

    private TextView dana_tv,ovo_tv;
    private FrameLayout infoupdate_fl,infoconfirm_fl;
    /**
     * Null until the amount config callback gets a non-null result; withdraw(WithdrawItemV3) stops
     * with a retry toast while it is null.
     */
    private WithdrawConfigBean withdrawConfig;

    private TextView tvCashValue;private FrameLayout claim_fl;
    /**
     * Shown on the details overlay. The DANA and OVO tabs overwrite it, and showWithdrawInputView
     * sets PAGBANK when the country is "2".
     */
    private String payType = "DANA";
    private LinearLayout amount_info_ll;
    private FrameLayout bear_bg,amount_bg;
    private RecyclerView  bear_rv;
    private LinearLayout bear_info_ll;
    private BearAdapter mBearAdapter;
    /**
     * Null until the bear config callback gets data; its spTotalGate is the current count that
     * each bear option's target is compared against.
     */
    private WithdrawConfigBearBean withdrawBearConfig;
    /**
     * True when the last tap was in the bear grid, so the claim button sends selectedBearItem
     * rather than selectedItem.
     */
    private boolean mBear = false;
    private TextView warn_title_text,warn_info_1_text,warn_info_2_text;
    private TextView bear_warn_title_text,bear_warn_info_1_text,bear_warn_info_2_text;
    /**
     * The bear option picked last, set only by amountItemChecked; a claim before any bear tap
     * passes null and gets the choose_amount toast.
     */
    private WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO selectedBearItem;
    /**
     * Shows payType on the details overlay.
     */
    private TextView account_type_tv;

    private TextView bearValue;

    /**
     * The context passed to the framework is the one IDT.attachBaseContext returns, so resources
     * and strings of this activity resolve through that wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(IDT.attachBaseContext(newBase));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ppl_activity_layout_oversea_withdraw_2048;
    }

    @Override
    protected void initData() {
        // showLoading runs before both requests start. The two requests run side by side and
        // either may answer first; each UI-thread callback calls hideLoading when it lands.
        showLoading();
        updateWithdrawConfig();
        updateWithdrawBearConfig();
    }

    private void updateWithdrawBearConfig(){
        // The bear section is made visible before the request, so it shows with an empty grid
        // while the request is pending or if it returns null.
        bear_ll.setVisibility(View.VISIBLE);

        XSBusiSdk.getWithdrawBearConfig(new WithdrawBearConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigBearBean data) {
                // A null result ends the callback here, before the UI thread is reached, so this
                // path leaves the grid empty and does not call hideLoading itself.
                if(data==null){
                    return;
                }
                // isFinishing keeps the callback from touching views of a closing activity, and
                // runOnUiThread moves the view work onto the main thread.
                if(!isFinishing()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (data != null) {
                                withdrawBearConfig = data;
                                // The adapter holds the config's own list, so the isSelected flags
                                // that amountItemChecked writes into that list are what the grid
                                // draws.
                                mBearAdapter = new BearAdapter(data.xiGuaExplainV3.withdrawConfigs);
                                bear_rv.setAdapter(mBearAdapter);

                                // The count is shown and saved under "2048_count" before the
                                // bridge call, so the stored value is already updated when the
                                // "synthetic_count" event goes out with an empty JSON object.
                                bearValue.setText(String.valueOf(data.xiGuaExplainV3.spTotalGate));
                                DataCenter.putInt("2048_count",data.xiGuaExplainV3.spTotalGate);
                                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
                            } else {
                                showToast("An error occurred");
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * Loads the cash options. On success it installs the adapter and preselects the first option;
     * on a null result it shows a generic error toast.
     */
    private void updateWithdrawConfig(){
        XSBusiSdk.getNewWithdrawConfig(new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigBean config) {
                if(!isFinishing()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Called for both outcomes, so a null config still ends the loading
                            // state.
                            hideLoading();
                            if(config!=null){
                                withdrawConfig = config;
                                mAdapter = new AmountAdapter(config.withdrawConfigs);
                                amount_rv.setAdapter(mAdapter);
                                // withdrawConfig must be assigned before this call, since
                                // amountItemChecked reads the list from it. Index 0 is the default
                                // pick, so the list needs at least one entry. The call also clears
                                // any bear selection made before this callback landed and sets
                                // mBear to false.
                                amountItemChecked(false,0);
                                selectedItem = config.withdrawConfigs.get(0);
                            }else{
                                showToast("An error occurred");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        amount_rv = findViewById(R.id.amount_rv);
        // Both grids get a height that is a fixed ratio of screen width; e.g. a 1080 px wide
        // screen gives (int)(1080 * 1.12) = 1209 px, with the cast truncating. The casts to
        // FrameLayout.LayoutParams require each grid's parent to be a FrameLayout.
        FrameLayout.LayoutParams olp = (FrameLayout.LayoutParams) amount_rv.getLayoutParams();
        int screenWidth = DensityUtils.getScreenWidth(this);
        int hei = (int)(screenWidth*1.12);
        olp.height = hei;
        amount_rv.setLayoutParams(olp);
        // Three tiles per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        amount_rv.setLayoutManager(layoutManager);

        bear_rv = findViewById(R.id.bear_rv);
        FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) bear_rv.getLayoutParams();
        // The bear grid reuses the same height, so both grids get the same size.
        blp.height = hei;
        bear_rv.setLayoutParams(blp);
        GridLayoutManager bLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        bear_rv.setLayoutManager(bLayoutManager);

        withdrawConfirm_rl = findViewById(R.id.withdrawConfirm_rl);
        withdrawConfirmClose = findViewById(R.id.withdrawConfirmClose);
        confirm_fl = findViewById(R.id.confirm_fl);
        withdrawConfirm_account_et = findViewById(R.id.withdrawConfirm_account_et);
        withdrawConfirm_name_et = findViewById(R.id.withdrawConfirm_name_et);
        withdrawConfirm_email_et = findViewById(R.id.withdrawConfirm_email_et);
        dana_tv = findViewById(R.id.dana_tv);
        ovo_tv = findViewById(R.id.ovo_tv);

        withdrawConfirmClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the input overlay; the EditTexts keep their text for the next time it
                // opens.
                withdrawConfirm_rl.setVisibility(View.GONE);
            }
        });

        // confirm validates the inputs before the details overlay opens.
        confirm_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // The two tabs form a pair: each sets payType and swaps the selected and unselected
        // backgrounds so that only one looks picked.
        dana_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "DANA";
                dana_tv.setBackgroundResource(R.mipmap.ppl_ic_withdrawconfirm_selected);
                ovo_tv.setBackgroundResource(R.mipmap.ppl_ic_withdrawconfirm_unselected);
            }
        });
        ovo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "OVO";
                ovo_tv.setBackgroundResource(R.mipmap.ppl_ic_withdrawconfirm_selected);
                dana_tv.setBackgroundResource(R.mipmap.ppl_ic_withdrawconfirm_unselected);
            }
        });

        tvCashValue = findViewById(R.id.cashValue);
        tvCashValue.getPaint().setFakeBoldText(true);
        // The cash balance is shown once here; nothing in this class rewrites this text later.
        tvCashValue.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount()));

        bearValue = findViewById(R.id.bearValue);

        bearValue.getPaint().setFakeBoldText(true);

        claim_fl = findViewById(R.id.claim_fl);
        claim_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBear reflects the last tile tapped, so the claim goes to whichever grid the
                // user touched most recently.
                if(!mBear){
                    withdraw(selectedItem);
                }else{
                    withdraw(selectedBearItem);
                }
            }
        });

        warn_info_2_text = findViewById(R.id.warn_info_2_text);
        warn_info_1_text = findViewById(R.id.warn_info_1_text);
        warn_title_text = findViewById(R.id.warn_title_text);

        bear_warn_info_2_text = findViewById(R.id.bear_warn_info_2_text);
        bear_warn_info_1_text = findViewById(R.id.bear_warn_info_1_text);
        bear_warn_title_text = findViewById(R.id.bear_warn_title_text);

        amount_info_ll = findViewById(R.id.amount_info_ll);
        bear_info_ll = findViewById(R.id.bear_info_ll);
        amount_bg = findViewById(R.id.amount_bg);
        bear_bg = findViewById(R.id.bear_bg);
        bear_ll = findViewById(R.id.bear_ll);
        // onKeyDown reads infoConfirm_rl and withdrawSucTip, so these helpers must bind them
        // before any key press can arrive.
        initConfirmView();
        initWithdrawSucTipView();
    }

    /**
     * Binds the details overlay, whose close button only hides it.
     */
    private void initConfirmView(){
        infoConfirm_rl = findViewById(R.id.infoConfirm_rl);
        account_type_tv =  findViewById(R.id.account_type_tv);
        withdrawInfoConfirm_name_et =  findViewById(R.id.withdrawInfoConfirm_name_et);
        withdrawInfoConfirm_account_et =  findViewById(R.id.withdrawInfoConfirm_account_et);
        withdrawInfoConfirm_email_et =  findViewById(R.id.withdrawInfoConfirm_email_et);
        infoupdate_fl =  findViewById(R.id.infoupdate_fl);
        infoconfirm_fl =  findViewById(R.id.infoconfirm_fl);
        withdrawInfoConfirmClose = findViewById(R.id.withdrawInfoConfirmClose);
        withdrawInfoConfirmClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoConfirm_rl.setVisibility(View.GONE);
            }
        });
        infoupdate_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the details overlay so the inputs can be edited again. "Withdrawal_return"
                // is sent only while the DataCenter flag is 0, and the flag stays 1 after the
                // first send.
                infoConfirm_rl.setVisibility(View.GONE);

                if(DataCenter.getInt("Withdrawal_return",0)==0){
                    UnityNative.OnEvent("Withdrawal_return");
                    DataCenter.putInt("Withdrawal_return",1);
                }
            }
        });
    }

    /**
     * Marks the last occurrence of str in desc with a Clickable span, which recolors it. E.g. desc
     * "Need 50 more" with str "50" styles characters 5 to 7. If str is absent, lastIndexOf gives
     * -1, setSpan throws, and the catch returns desc unstyled.
     */
    private SpannableString getClickableSpan(String desc, String str) {
        try {
            SpannableString spannableString = new SpannableString(desc);
            final int start = desc.lastIndexOf(str);
            ClickableSpan clickableSpan = new Clickable();
            spannableString.setSpan(clickableSpan, start, start + str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        } catch (Exception e) {
            return new SpannableString(desc);
        }
    }

    /**
     * Works like getClickableSpan for two substrings. If either substring is missing, setSpan
     * throws and the catch returns the whole text unstyled, so the first span is lost as well.
     */
    private SpannableString getClickableSpan2(String desc, String str, String str2) {
        try {
            SpannableString spannableString = new SpannableString(desc);
            final int start = desc.lastIndexOf(str);
            ClickableSpan clickableSpan = new Clickable();
            spannableString.setSpan(clickableSpan, start, start + str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            final int start2 = desc.lastIndexOf(str2);
            ClickableSpan clickableSpan2 = new Clickable();
            spannableString.setSpan(clickableSpan2, start2, start2 + str2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
            return new SpannableString(desc);
        }
    }

    /**
     * Validates the input overlay. For country "2" only a non-blank email is needed; otherwise the
     * name must be non-empty and the account non-blank.
     */
    private void confirm() {
        // getCountry is read on every call, so the checks follow the current value rather than one
        // read at setup.
        if ("2".equals(IDT.getCountry())) {
            String email = withdrawConfirm_email_et.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(this, "Please enter your email", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            String name = withdrawConfirm_name_et.getText().toString();
            String account = withdrawConfirm_account_et.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, "Please enter your name", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, "Please enter your account", Toast.LENGTH_LONG).show();
                return;
            }
            // The limit counts the trimmed text: a 17-digit account passes and an 18-digit one is
            // rejected.
            if (account.length() > 17) {
                Toast.makeText(this, "Incorrect account number", Toast.LENGTH_LONG).show();
                return;
            }
        }
        showInfoConfirmView();
        // "Withdrawal_show_B" is sent only the first time the details overlay opens after passing
        // validation, tracked by a DataCenter flag.
        if(DataCenter.getInt("Withdrawal_show_B",0)==0){
            UnityNative.OnEvent("Withdrawal_show_B");
            DataCenter.putInt("Withdrawal_show_B",1);
        }
    }

    /**
     * Opens the details overlay and copies the typed values into its read-only fields. It shows
     * the email rows for country "2" and the name and account rows otherwise, matching the split
     * in confirm and showWithdrawInputView.
     */
    private void showInfoConfirmView() {
        infoConfirm_rl.setVisibility(View.VISIBLE);
        withdrawInfoConfirm_name_tv = findViewById(R.id.withdrawInfoConfirm_name_tv);
        withdrawInfoConfirm_account_tv = findViewById(R.id.withdrawInfoConfirm_account_tv);
        withdrawInfoConfirm_email_tv = findViewById(R.id.withdrawInfoConfirm_email_tv);

        withdrawInfoConfirm_name_ll = findViewById(R.id.withdrawInfoConfirm_name_ll);
        withdrawInfoConfirm_account_area_ll = findViewById(R.id.withdrawInfoConfirm_account_area_ll);
        withdrawInfoConfirm_email_area_ll = findViewById(R.id.withdrawInfoConfirm_email_area_ll);

        if ("2".equals(IDT.getCountry())) {
            withdrawInfoConfirm_name_tv.setVisibility(View.GONE);
            withdrawInfoConfirm_account_tv.setVisibility(View.GONE);
            withdrawInfoConfirm_email_tv.setVisibility(View.VISIBLE);

            withdrawInfoConfirm_name_ll.setVisibility(View.GONE);
            withdrawInfoConfirm_account_area_ll.setVisibility(View.GONE);
            withdrawInfoConfirm_email_area_ll.setVisibility(View.VISIBLE);

            // Trimmed the same way as in confirm, so the echoed value is the one that was checked.
            String email = withdrawConfirm_email_et.getText().toString().trim();
            withdrawInfoConfirm_email_et.setText(email);
        }else{
            withdrawInfoConfirm_name_tv.setVisibility(View.VISIBLE);
            withdrawInfoConfirm_account_tv.setVisibility(View.VISIBLE);
            withdrawInfoConfirm_email_tv.setVisibility(View.GONE);

            withdrawInfoConfirm_name_ll.setVisibility(View.VISIBLE);
            withdrawInfoConfirm_account_area_ll.setVisibility(View.VISIBLE);
            withdrawInfoConfirm_email_area_ll.setVisibility(View.GONE);

            String name = withdrawConfirm_name_et.getText().toString();
            String account = withdrawConfirm_account_et.getText().toString().trim();

            withdrawInfoConfirm_name_et.setText(name);
            withdrawInfoConfirm_account_et.setText(account);
        }
        // Shows whichever pay type the tabs or showWithdrawInputView left in payType.
        account_type_tv.setText(payType);
    }

    /**
     * onClick is empty, so the span only changes how the text is drawn. The text takes the fixed
     * color, and the underline that ClickableSpan draws by default is turned off.
     */
    static class Clickable extends ClickableSpan {

        @Override
        public void onClick(View tv) {
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#E41E0B"));
            ds.setUnderlineText(false);

        }
    }

    /**
     * Picks one toast for a cash option, checking rules in order. For type 1 the order is a
     * balance above the cash total, then no remaining stock, else server_data_error. For other
     * types it is a cash total below the option, then too few login days, else withdraw_over.
     */
    private void withdraw(WithdrawItemV3 item) {
        if(item==null){
            showToast(getString(R.string.choose_amount));
            return;
        }
        if(withdrawConfig==null){
            showToast(getString(R.string.read_withdraw_error_retry));
            return;
        }
        // Both values go through Utils.getDoubleValue so they compare as doubles; e.g. an option
        // of 5 with a cash total of 3 gives the not-enough message in either branch.
        double have = Utils.getDoubleValue(item.balance);
        double total = Utils.getDoubleValue(XSBusiSdk.getCashAmount());
        if(item.type == 1){
            if(have > total && withdrawConfig != null){
                showToast(getString(R.string.amount_not_enough_video_reward));

            }else if(item.residue<=0){
                showToast(getString(R.string.rest_not_enouth));
            }else{
                showToast(getString(R.string.server_data_error));
            }
        }else{
            // For types other than 1, stock is not checked.
            if(total<have) {
                showToast(getString(R.string.amount_not_enough_video_reward));
            }else if(item.daysLogin < item.totalDdays){
                showToast(getString(R.string.logindays_not_enouth));
            }else{
                showToast(getString(R.string.withdraw_over));
            }
        }
    }

    /**
     * Same pattern for a bear option. The checks run in order: a count target above the current
     * spTotalGate, then no remaining stock, then a required level above the stored user level (0
     * when none is stored), else server_data_error.
     */
    private void withdraw(WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO item) {
        if(item==null){
            showToast(getString(R.string.choose_amount));
            return;
        }
        if(withdrawBearConfig==null){
            showToast(getString(R.string.read_withdraw_error_retry));
            return;
        }
        double have = item.getSpTotalGates();
        double total = withdrawBearConfig.xiGuaExplainV3.getSpTotalGate();
        // E.g. a target of 20 with a count of 12 gives withdraw_bear_not_enough before stock or
        // level are looked at.
        if(have > total){
            showToast(getString(R.string.withdraw_bear_not_enough));
        }else if(item.residue<=0){
            showToast(getString(R.string.rest_not_enouth));
        }else if(item.totalLevel > DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL,0)){
            showToast(getString(R.string.withdraw_over));
        }else{
            showToast(getString(R.string.server_data_error));
        }
    }

    /**
     * Opens the input overlay and switches it by country. For "2", payType becomes PAGBANK and
     * only baxi_pay_type_ll and the email rows show. Otherwise yinni_pay_type_ll shows with the
     * name and account rows, and payType keeps its last value.
     */
    private void showWithdrawInputView() {
        withdrawConfirm_rl.setVisibility(View.VISIBLE);
        yinni_pay_type_ll = findViewById(R.id.yinni_pay_type_ll);
        baxi_pay_type_ll = findViewById(R.id.baxi_pay_type_ll);

        withdrawConfirm_name_tv = findViewById(R.id.withdrawConfirm_name_tv);
        withdrawConfirm_account_tv = findViewById(R.id.withdrawConfirm_account_tv);
        withdrawConfirm_email_tv = findViewById(R.id.withdrawConfirm_email_tv);

        withdrawConfirm_name_ll = findViewById(R.id.withdrawConfirm_name_ll);
        withdrawConfirm_account_ll = findViewById(R.id.withdrawConfirm_account_ll);
        withdrawConfirm_email_ll = findViewById(R.id.withdrawConfirm_email_ll);

        if ("2".equals(IDT.getCountry())) {
            payType = "PAGBANK";
            yinni_pay_type_ll.setVisibility(View.GONE);
            baxi_pay_type_ll.setVisibility(View.VISIBLE);

            withdrawConfirm_name_tv.setVisibility(View.GONE);
            withdrawConfirm_account_tv.setVisibility(View.GONE);
            withdrawConfirm_email_tv.setVisibility(View.VISIBLE);

            withdrawConfirm_name_ll.setVisibility(View.GONE);
            withdrawConfirm_account_ll.setVisibility(View.GONE);
            withdrawConfirm_email_ll.setVisibility(View.VISIBLE);
        } else {
            yinni_pay_type_ll.setVisibility(View.VISIBLE);
            baxi_pay_type_ll.setVisibility(View.GONE);

            withdrawConfirm_name_tv.setVisibility(View.VISIBLE);
            withdrawConfirm_account_tv.setVisibility(View.VISIBLE);
            withdrawConfirm_email_tv.setVisibility(View.GONE);

            withdrawConfirm_name_ll.setVisibility(View.VISIBLE);
            withdrawConfirm_account_ll.setVisibility(View.VISIBLE);
            withdrawConfirm_email_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the result view that onKeyDown checks; its rewardOp button closes the screen.
     */
    private void initWithdrawSucTipView() {
        withdrawSucTip = findViewById(R.id.witdrawResultSpan);
        View rewardOp = findViewById(R.id.rewardOp);
        rewardOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Back closes one overlay per press, in priority order: the details overlay, then the result
     * view, then the input overlay. Returning true consumes the key, and only when none of them is
     * visible does it go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            if(infoConfirm_rl.getVisibility()==View.VISIBLE){
                infoConfirm_rl.setVisibility(View.GONE);
                return true;
            }else if(withdrawSucTip.getVisibility()==View.VISIBLE){
                withdrawSucTip.setVisibility(View.GONE);
                return true;
            }else if(withdrawConfirm_rl.getVisibility()==View.VISIBLE){
                withdrawConfirm_rl.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears every flag in the tapped list, sets the one at pos, stores it as the current
     * selection, redraws, refreshes the hint panel, and then clears the other list's flags. The
     * tapped list is read without a null check, so its config must already be loaded; the other
     * list is null-checked first. mBear is set last, so it matches the list the selection came
     * from.
     */
    private void amountItemChecked(boolean bear,int pos){
        if(bear){
            // The item is fetched before the loop, so an out-of-range pos throws before any flag
            // changes; the loop also clears this item's flag, which is set again right after.
            WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO item = withdrawBearConfig.xiGuaExplainV3.withdrawConfigs.get(pos);
            Iterator<WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO> it = withdrawBearConfig.xiGuaExplainV3.withdrawConfigs.iterator();
            while(it.hasNext()){
                WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO ite = it.next();
                ite.isSelected = false;
            }
            item.isSelected = true;
            selectedBearItem = item;
            if(mBearAdapter!=null) {
                mBearAdapter.notifyDataSetChanged();
            }
            // updateBearInfo reads selectedBearItem, so the assignment above must come first.
            updateBearInfo();

            //取消选择普通面板
            if(withdrawConfig!=null && withdrawConfig.withdrawConfigs!=null){
                Iterator<WithdrawItemV3> itx = withdrawConfig.withdrawConfigs.iterator();
                while(itx.hasNext()){
                    WithdrawItemV3 iteitx = itx.next();
                    iteitx.isSelected = false;
                }
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            }
        }else{
            WithdrawItemV3 item = withdrawConfig.withdrawConfigs.get(pos);
            Iterator<WithdrawItemV3> it = withdrawConfig.withdrawConfigs.iterator();
            while(it.hasNext()){
                WithdrawItemV3 ite = it.next();
                ite.isSelected = false;
            }
            item.isSelected = true;
            selectedItem = item;
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
            // updateInfo reads selectedItem, so the assignment above must come first.
            updateInfo();

            //取消选择档位面板
            if(withdrawBearConfig!=null && withdrawBearConfig.xiGuaExplainV3!=null && withdrawBearConfig.xiGuaExplainV3.withdrawConfigs!=null){
                Iterator<WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO> itx = withdrawBearConfig.xiGuaExplainV3.withdrawConfigs.iterator();
                while(itx.hasNext()){
                    WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO iteitx = itx.next();
                    iteitx.isSelected = false;
                }
                if(mBearAdapter!=null){
                    mBearAdapter.notifyDataSetChanged();
                }
            }
        }
        mBear = bear;
    }

    /**
     * Switches the hint area to the bear panel. The amount background is fixed at 335 dp and the
     * bear background wraps its content, the reverse of updateInfo.
     */
    private void updateBearInfo(){
        amount_info_ll.setVisibility(View.GONE);
        bear_info_ll.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams alp = (FrameLayout.LayoutParams) amount_bg.getLayoutParams();
        FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) bear_bg.getLayoutParams();
        // E.g. with a density of 3.0, dp2px(335) gives 1005 px.
        alp.height = dp2px(335);
        amount_bg.setLayoutParams(alp);
        blp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        bear_bg.setLayoutParams(blp);

        // The highlight text is built from the unit and the formatted balance; if getString does
        // not produce that exact substring, the title stays unstyled.
        String title = getString(R.string.withdraw_bear_title,Utils.formatNumber(selectedBearItem.balance));
        bear_warn_title_text.setText(getClickableSpan(title,getString(R.string.withdraw_unit) + " " + Utils.formatNumber(selectedBearItem.balance)));

        int have = selectedBearItem.getSpTotalGates();
        int total = withdrawBearConfig.xiGuaExplainV3.getSpTotalGate();
        // E.g. a target of 30 with a count of 12 puts 30 in the first line and 12 in the second,
        // both in the span color.
        if(have > total){
            String desc_deficiency = getString(R.string.withdraw_bear_count_target,String.valueOf(have));
            bear_warn_info_1_text.setText(getClickableSpan(desc_deficiency,String.valueOf(have)));

            String desc_load = getString(R.string.withdraw_bear_count_current, String.valueOf(total));
            bear_warn_info_2_text.setText(getClickableSpan(desc_load,String.valueOf(total)));

        }else if(selectedBearItem.totalLevel > DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL,0)) {
            String desc_deficiency = getString(R.string.withdraw_amount_level_target,String.valueOf(selectedBearItem.totalLevel));
            bear_warn_info_1_text.setText(getClickableSpan(desc_deficiency,getString(R.string.withdraw_amount_level) + " " + selectedBearItem.totalLevel));

            String loadLevel = String.valueOf(DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL,0));
            String desc_load = getString(R.string.withdraw_amount_level_current,loadLevel);
            bear_warn_info_2_text.setText(getClickableSpan(desc_load,loadLevel));
        }else{
            String desc_deficiency = getString(R.string.withdraw_bear_count_target,String.valueOf(have));
            bear_warn_info_1_text.setText(getClickableSpan(desc_deficiency,String.valueOf(have)));

            String desc_load = getString(R.string.withdraw_bear_count_current, String.valueOf(total));
            bear_warn_info_2_text.setText(getClickableSpan(desc_load,String.valueOf(total)));
        }
    }

    /**
     * Mirror of updateBearInfo for the cash panel, with the bear background fixed at 350 dp and
     * the amount background wrapping its content.
     */
    private void updateInfo(){
        amount_info_ll.setVisibility(View.VISIBLE);
        bear_info_ll.setVisibility(View.GONE);
        FrameLayout.LayoutParams alp = (FrameLayout.LayoutParams) amount_bg.getLayoutParams();
        FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) bear_bg.getLayoutParams();
        blp.height = dp2px(350);
        alp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        amount_bg.setLayoutParams(alp);
        bear_bg.setLayoutParams(blp);

        String title = getString(R.string.withdraw_bear_title,Utils.formatNumber(selectedItem.balance));
        warn_title_text.setText(getClickableSpan(title,getString(R.string.withdraw_unit) + " " + Utils.formatNumber(selectedItem.balance)));

        // Type 1 options always show the balance pair, whatever the cash total is.
        if(selectedItem.type == 1){
            String desc_deficiency = getString(R.string.withdraw_amount_enough_target,Utils.formatNumber(selectedItem.balance));
            warn_info_1_text.setText(getClickableSpan(desc_deficiency,getString(R.string.withdraw_unit) + " " + Utils.formatNumber(selectedItem.balance)));

            String desc_load = getString(R.string.withdraw_amount_enough_current, Utils.formatNumber(XSBusiSdk.getCashAmount()));
            warn_info_2_text.setText(getClickableSpan(desc_load,getString(R.string.withdraw_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount())));
        }else{
            double have = Utils.getDoubleValue(selectedItem.balance);
            double total = Utils.getDoubleValue(XSBusiSdk.getCashAmount());
            // For other types the first failing rule picks the lines: balance above cash total,
            // then login days below the required count, then the level pair.
            if(have>total){
                String desc_deficiency = getString(R.string.withdraw_amount_enough_target,Utils.formatNumber(selectedItem.balance));
                warn_info_1_text.setText(getClickableSpan(desc_deficiency,getString(R.string.withdraw_unit) + " " + Utils.formatNumber(selectedItem.balance)));

                String desc_load = getString(R.string.withdraw_amount_enough_current, Utils.formatNumber(XSBusiSdk.getCashAmount()));
                warn_info_2_text.setText(getClickableSpan(desc_load,getString(R.string.withdraw_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount())));
            }else if(selectedItem.daysLogin < selectedItem.totalDdays){
                String desc_deficiency = getString(R.string.withdraw_amount_logindays_target,String.valueOf(selectedItem.totalDdays));
                // Two parts are highlighted, the day count with its unit and the logindays_bear
                // text. E.g. 7 required days with 3 logged puts "7" plus the unit in the first
                // line and 3 in the second.
                warn_info_1_text.setText(getClickableSpan2(desc_deficiency,selectedItem.totalDdays + " " + getString(R.string.withdraw_amount_logindays_unit),getString(R.string.withdraw_amount_logindays_bear)));

                String desc_load = getString(R.string.withdraw_amount_logindays_current, String.valueOf(selectedItem.daysLogin));
                warn_info_2_text.setText(getClickableSpan(desc_load,String.valueOf(selectedItem.daysLogin)));
            }else{
                String desc_deficiency = getString(R.string.withdraw_amount_level_target,String.valueOf(selectedItem.totalLevel));
                warn_info_1_text.setText(getClickableSpan(desc_deficiency,getString(R.string.withdraw_amount_level) + " " + selectedItem.totalLevel));

                String loadLevel = String.valueOf(DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL,0));
                String desc_load = getString(R.string.withdraw_amount_level_current,loadLevel);
                warn_info_2_text.setText(getClickableSpan(desc_load,loadLevel));
            }
        }
    }

    /**
     * Uses the system display metrics, not this activity's resources; e.g. a density of 2.75 turns
     * 335 dp into (int)921.25 = 921 px.
     */
    public int dp2px(float dpValue){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue,Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Draws the cash options from the list it was given and reads each option's isSelected flag,
     * so a redraw after amountItemChecked moves the highlight. The list reference is kept, not
     * copied.
     */
    public class AmountAdapter extends RecyclerView.Adapter<AmountAdapter.ViewHolder> {
        private List<WithdrawItemV3> amounts;

        public AmountAdapter(List<WithdrawItemV3> amounts) {
            this.amounts = amounts;
        }

        @NonNull
        @Override
        public AmountAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ppl_item_withdraw_amount_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AmountAdapter.ViewHolder holder, int position) {
            WithdrawItemV3 item = amounts.get(position);
            holder.amount_tv.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(item.balance));

            holder.item_bg_fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click passes the bind-time position; notifyDataSetChanged rebinds every
                    // tile, so for this list the position matches the option shown.
                    amountItemChecked(false,position);
                }
            });

            if(item.isSelected){
                holder.item_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_selected_bg);
            }else{
                holder.item_bg_fl.setBackgroundColor(Color.TRANSPARENT);
            }

            // Only type 1 options with no remaining stock get the got background; every other
            // option uses the ungot one.
            if(item.type == 1 && item.residue <= 0){
                holder.item_content_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_got_bg);
            } else {
                holder.item_content_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_ungot_bg);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the list from the config, so a null list would throw here.
            return amounts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView amount_tv;
            FrameLayout item_bg_fl;
            FrameLayout item_content_bg_fl;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                amount_tv = itemView.findViewById(R.id.amount_tv);
                item_bg_fl = itemView.findViewById(R.id.item_bg_fl);
                item_content_bg_fl = itemView.findViewById(R.id.item_content_bg_fl);
            }
        }
    }

    /**
     * Works like AmountAdapter for bear options and adds a line with each option's count target.
     * Here the got background depends on residue alone.
     */
    public class BearAdapter extends RecyclerView.Adapter<BearAdapter.ViewHolder> {
        private List<WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO> bears;

        public BearAdapter(List<WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO> bears) {
            this.bears = bears;
        }

        @NonNull
        @Override
        public BearAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ppl_item_withdraw_bear_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BearAdapter.ViewHolder holder, int position) {
            WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO item = bears.get(position);
            holder.amount_tv.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(item.balance));
            holder.bear_info_tv.setText(getString(R.string.withdraw_bear_top)+" :"+item.getSpTotalGates());

            holder.item_bg_fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes true so amountItemChecked selects from the bear list and clears the
                    // cash grid.
                    amountItemChecked(true,position);
                }
            });

            if(item.isSelected){
                holder.item_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_selected_bg);
            }else{
                holder.item_bg_fl.setBackgroundColor(Color.TRANSPARENT);
            }

            // Unlike the cash grid, there is no type check here.
            if(item.residue <= 0){
                holder.item_content_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_got_bg);
            } else {
                holder.item_content_bg_fl.setBackgroundResource(R.mipmap.ppl_ic_withdraw_amount_item_ungot_bg);
            }
        }

        @Override
        public int getItemCount() {
            return bears.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView amount_tv;
            TextView bear_info_tv;
            FrameLayout item_bg_fl;
            FrameLayout item_content_bg_fl;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                amount_tv = itemView.findViewById(R.id.amount_tv);
                bear_info_tv = itemView.findViewById(R.id.bear_info_tv);
                item_bg_fl = itemView.findViewById(R.id.item_bg_fl);
                item_content_bg_fl = itemView.findViewById(R.id.item_content_bg_fl);
            }
        }
    }
}
