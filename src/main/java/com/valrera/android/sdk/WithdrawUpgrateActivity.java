/*
 * Shows three kinds of withdrawal offers, namely cash balance, bear gate counts and login days,
 * each as a grid of amount tiles, and lets the user pick one tile and claim it. initData starts
 * three independent config requests. Each callback stores its bean, redraws its own grid and sets
 * a success flag, and only the callback that finds all three flags set applies the intent's
 * selection through checkRequestData. A tile tap records the kind in selectType and calls
 * refreshAll, which keeps exactly one item marked across all three lists, redraws every grid and
 * opens a requirement panel under the row holding the selection. Of the three claim checks, only
 * withdrawBear can lead on to the payment-details and confirm dialogs and the withdrawBear
 * request, after which the bear config is fetched again.
 */
package com.valrera.android.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawBearConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawLoginConfigCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigBearBean;
import com.valrera.android.xsbusi.module.WithdrawConfigLoginBean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity's state lives in fields shared by click handlers and by runnables posted from SDK
 * callbacks: the three config beans, at most one selected item across the three kinds, the loaded
 * payment details and three flags that hold back the first full refresh.
 */
public class WithdrawUpgrateActivity extends BaseActivity {
    private TextView tvCashValue;
    private int selectType = 0; // 0-none, 1-cash, 2-2048 levels, 3-login days
    private FrameLayout claim_fl;
    private FrameLayout pay_type_fl;
    private FrameLayout pay_type_fl_bx;
    private TextView dana_tv;
    private TextView ovo_tv;

    private LinearLayout cash_container_ll; // 余额提现
    private LinearLayout bear_container_ll; //2048过关提现
    private LinearLayout logindays_container_ll; //登录时长提现

    private WithdrawConfigBean withdrawConfig;
    private WithdrawConfigBearBean withdrawBearConfig;
    private WithdrawConfigLoginBean withdrawLoginConfig;
    private WithdrawConfigLoginBean.DfdrExplainV2.WithdrawConfigsDTO selectedLoginItem;
    private WithdrawItemV3 selectedItem;
    private WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO selectedBearItem;
    /**
     * Payment details are read from the DataCenter keys PAY_USERNAME, PAY_ACCOUNT and PAY_TYPE.
     * They are re-read by initPayType and whenever the details view is confirmed, and userName is
     * only read when IDT.getCountry() returns "1".
     */
    private String userName;
    private String account;
    private String payType;
    /**
     * Index into the list of the kind named by the intent's type extra. checkRequestData passes it
     * to refreshAll once all three configs have loaded, and a successful bear withdrawal sets it
     * back to 0, so the refetched list selects its first item.
     */
    private int pos;
    private NestedScrollView scroll_view;

    /**
     * Each flag turns true when its config callback has stored a non-null bean. checkRequestData
     * waits for all three, and initData resets them so that a reload waits again.
     */
    private boolean cashSuccess = false;
    private boolean bearSuccess = false;
    private boolean loginSuccess = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by whatever IDT.attachBaseContext returns, so the
        // activity's resources and strings resolve through that wrapped context.
        super.attachBaseContext(IDT.attachBaseContext(newBase));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ppl_activity_withdraw_upgrate;
    }

    @Override
    protected void initView() {
        super.initView();

        // Both extras default to 0. With type 0 the claim button ignores taps and refreshAll
        // returns without selecting anything until the user taps a tile.
        selectType = getIntent().getIntExtra("type", 0);
        pos = getIntent().getIntExtra("pos", 0);
        tvCashValue = findViewById(R.id.cashValue);
        tvCashValue.getPaint().setFakeBoldText(true);
        // The header reads the unit string, a space, then the SDK cash amount passed through
        // Utils.formatNumber.
        tvCashValue.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(XSBusiSdk.getCashAmount()));

        claim_fl = findViewById(R.id.claim_fl);
        claim_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectType comes either from the intent or from the last tile tapped, so the
                // button claims whichever kind is currently selected.
                if (selectType==0){
                    return;
                }
                if (selectType == 1) {
                    withdrawCash();
                } else if (selectType == 2) {
                    withdrawBear();
                } else if (selectType == 3) {
                    withdrawLogin();
                }
            }
        });

        pay_type_fl = findViewById(R.id.pay_type_fl);
        pay_type_fl_bx = findViewById(R.id.pay_type_fl_bx);

        dana_tv = findViewById(R.id.dana_tv);
        ovo_tv = findViewById(R.id.ovo_tv);
        dana_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping either payment label opens the details view with false. Confirming there
                // only reloads the stored details and redraws the payment row through initPayType;
                // it does not move on to the confirm view.
                showInfoDialog(false);
            }
        });

        ovo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(false);
            }
        });

        // initPayType must run after dana_tv, ovo_tv and both payment frames are looked up,
        // because it sets their backgrounds and visibility.
        initPayType();

        cash_container_ll = findViewById(R.id.cash_container_ll);
        bear_container_ll = findViewById(R.id.bear_container_ll);
        logindays_container_ll = findViewById(R.id.logindays_container_ll);

        scroll_view = findViewById(R.id.scroll_view);
    }

    /**
     * Reads the stored payment details and decides which of the two payment rows to show. For
     * country "1" the row needs type, name and account, and only the types DANA and OVO show it,
     * with the matching label highlighted. For any other country the name is not needed, and
     * pay_type_fl_bx shows whenever both type and account are non-empty.
     */
    private void initPayType() {
        payType = DataCenter.getString("PAY_TYPE", "");
        account = DataCenter.getString("PAY_ACCOUNT", "");
        if ("1".equals(IDT.getCountry())) {
            pay_type_fl_bx.setVisibility(View.GONE);

            userName = DataCenter.getString("PAY_USERNAME", "");
            if (TextUtils.isEmpty(payType) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(account)) {
                pay_type_fl.setVisibility(View.GONE);
            } else {
                if (payType.equals("DANA")) {
                    dana_tv.setBackgroundResource(R.drawable.rectangle_paytype_select);
                    ovo_tv.setBackgroundResource(R.drawable.rectangle_paytype_unselect);
                    pay_type_fl.setVisibility(View.VISIBLE);
                } else if (payType.equals("OVO")) {
                    ovo_tv.setBackgroundResource(R.drawable.rectangle_paytype_select);
                    dana_tv.setBackgroundResource(R.drawable.rectangle_paytype_unselect);
                    pay_type_fl.setVisibility(View.VISIBLE);
                } else {
                    pay_type_fl.setVisibility(View.GONE);
                }
            }
        } else {
            pay_type_fl.setVisibility(View.GONE);
            if (TextUtils.isEmpty(payType) || TextUtils.isEmpty(account)) {
                pay_type_fl_bx.setVisibility(View.GONE);
            }else {
                pay_type_fl_bx.setVisibility(View.VISIBLE);
            }

        }

        scroll_view = findViewById(R.id.scroll_view);
    }

    /**
     * showLoading is paired with the hideLoading that each callback runs on the UI thread. The
     * three requests start together and may finish in any order, so completion is tracked by the
     * three flags rather than by call order.
     */
    @Override
    protected void initData() {
        showLoading();

        // The flags are cleared before the requests start, so a callback from this load cannot
        // find stale true values from an earlier one.
        cashSuccess = false;
        bearSuccess = false;
        loginSuccess = false;

        updateWithdrawConfig();

        updateWithdrawBearConfig();

        updateWithdrawLoginConfig();
    }

    /**
     * Requests the login-days config. A non-null bean is stored, the login grid is redrawn, and
     * the callback then reports in through checkRequestData.
     */
    private void updateWithdrawLoginConfig() {
        XSBusiSdk.getWithdrawLoginConfig(new WithdrawLoginConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigLoginBean data) {
                // A null bean returns before anything is posted, so loginSuccess stays false and
                // this load never reaches the full refresh in checkRequestData.
                if (data == null) {
                    return;
                }
                // The view work is posted through runOnUiThread so it runs on the UI thread
                // whatever thread the SDK calls back on. The isFinishing check skips it while the
                // activity is closing.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();

                            if (data != null) {
                                withdrawLoginConfig = data;

                                // The login grid is drawn at once, before the flag is set, so it
                                // appears even while the other two requests are pending. The
                                // selection from pos is applied later by checkRequestData.
                                refreshLoginLl();

                                loginSuccess = true;
                                checkRequestData();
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
     * Requests the bear config. It is called from initData and again after a successful bear
     * withdrawal, and both times it uses the same flag handshake with checkRequestData.
     */
    private void updateWithdrawBearConfig() {
        XSBusiSdk.getWithdrawBearConfig(new WithdrawBearConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigBearBean data) {
                if (data == null) {
                    return;
                }
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();

                            if (data != null) {
                                withdrawBearConfig = data;

                                // The bean's total gate count is stored under "2048_count". A
                                // "synthetic_count" callback with an empty JSON object as payload
                                // then goes out through BridgeHelper's bridge.
                                DataCenter.putInt("2048_count",data.xiGuaExplainV3.spTotalGate);
                                BridgeHelper.getBridge().XSSdkCallback("synthetic_count","{}");

                                refreshBearLl();

                                bearSuccess = true;
                                checkRequestData();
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
     * Requests the cash config through getNewWithdrawConfig.
     */
    private void updateWithdrawConfig() {
        XSBusiSdk.getNewWithdrawConfig(new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigBean config) {
                // Unlike the other two callbacks, a null config is not dropped early: it still
                // hides the loading view and shows the error toast, and cashSuccess stays false.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();

                            if (config != null) {

                                withdrawConfig = config;
                                cashSuccess = true;

                                refreshCashLl();
                                checkRequestData();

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
     * Called from each config callback. Only the call that finds all three flags true hides the
     * loading view, applies pos to the kind in selectType and, for the bear and login kinds,
     * scrolls to the bottom. refreshAll redraws all three grids, so it replaces the per-callback
     * redraws.
     */
    private void checkRequestData() {
        if (cashSuccess && bearSuccess && loginSuccess) {
            hideLoading();

            refreshAll(pos);

            if (selectType == 3 || selectType == 2) {
                // Posting defers the scroll until after the current UI-thread work, by which time
                // the rows just added to the containers take part in layout and the bottom lies
                // below them.
                scroll_view.post(new Runnable() {
                    public void run() {
                        scroll_view.fullScroll(NestedScrollView.FOCUS_DOWN); // 滚动到底部
                    }
                });

            }
        }
    }


    /**
     * Rebuilds the cash grid from withdrawConfig, three tiles per inflated row. A missing or empty
     * list returns before the container is cleared, so an earlier grid stays. Each tile shows the
     * unit and balance, grey when residue is 0 and blue otherwise, plus a highlight frame and
     * arrow when isSelected is set; refreshAll sets that flag, and this method only reflects it.
     */
    private void refreshCashLl() {
        if (withdrawConfig == null || withdrawConfig.withdrawConfigs == null || withdrawConfig.withdrawConfigs.size() == 0) {
            return;
        }

        cash_container_ll.removeAllViews();

        final List<WithdrawItemV3> withdrawConfigs = withdrawConfig.withdrawConfigs;

        int count = withdrawConfigs.size();
        // Rows round up. For example, 7 items give 7 / 3 = 2, plus 1 for the remainder, so 3 rows;
        // the last row covers indices 6, 7 and 8, and only index 6 exists.
        int numRows = (count / 3) + ((count % 3 != 0) ? 1 : 0);
        for (int i = 0; i < numRows; i++) {
            View rootView = LayoutInflater.from(this).inflate(R.layout.item_amount_layout, null);
            final TextView view1 = rootView.findViewById(R.id.view1);
            final TextView view2 = rootView.findViewById(R.id.view2);
            final TextView view3 = rootView.findViewById(R.id.view3);

            final FrameLayout view1Fl = rootView.findViewById(R.id.view1_fl);
            final FrameLayout view2Fl = rootView.findViewById(R.id.view2_fl);
            final FrameLayout view3Fl = rootView.findViewById(R.id.view3_fl);

            final LinearLayout arrow1Ll = rootView.findViewById(R.id.arrow1_ll);
            final LinearLayout arrow2Ll = rootView.findViewById(R.id.arrow2_ll);
            final LinearLayout arrow3Ll = rootView.findViewById(R.id.arrow3_ll);

            // Each row computes its indices and captures them as final, so each click listener
            // calls refreshAll with its own tile's position in the flat list.
            final int view1Index = i * 3;
            final int view2Index = i * 3 + 1;
            final int view3Index = i * 3 + 2;

            // count - 1 >= index is the bounds test. A slot past the end of the list is made
            // INVISIBLE rather than GONE, so it still takes space and the remaining tiles keep
            // their column positions.
            if (count - 1 >= view1Index) {
                final WithdrawItemV3 itemConfig = withdrawConfigs.get(view1Index);
                view1.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(itemConfig.balance));
                view1.setBackgroundResource(itemConfig.residue == 0 ? R.mipmap.amount_grey_bg : R.mipmap.amount_blue_bg);

                if (itemConfig.isSelected) {
                    view1Fl.setBackgroundResource(R.mipmap.amount_selected);
                    arrow1Ll.setVisibility(View.VISIBLE);
                }else {
                    // 0x000000 is an int with alpha 0, so the frame becomes fully transparent and
                    // any highlight from an earlier state is cleared.
                    view1Fl.setBackgroundColor(0x000000);
                    arrow1Ll.setVisibility(View.INVISIBLE);

                }

                // A tap switches the active kind to cash before calling refreshAll, which also
                // clears any bear or login selection.
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectType = 1;
                        refreshAll(view1Index);
                    }
                });
            } else {
                view1.setVisibility(View.INVISIBLE);
            }

            if (count - 1 >= view2Index) {
                final WithdrawItemV3 itemConfig = withdrawConfigs.get(view2Index);
                view2.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(itemConfig.balance));
                view2.setBackgroundResource(itemConfig.residue == 0 ? R.mipmap.amount_grey_bg : R.mipmap.amount_blue_bg);

                if (itemConfig.isSelected) {
                    view2Fl.setBackgroundResource(R.mipmap.amount_selected);
                    arrow2Ll.setVisibility(View.VISIBLE);
                }else {
                    view2Fl.setBackgroundColor(0x000000);
                    arrow2Ll.setVisibility(View.INVISIBLE);

                }


                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectType = 1;
                        refreshAll(view2Index);
                    }
                });
            } else {
                view2.setVisibility(View.INVISIBLE);
            }

            if (count - 1 >= view3Index) {
                final WithdrawItemV3 itemConfig = withdrawConfigs.get(view3Index);
                view3.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(itemConfig.balance));
                view3.setBackgroundResource(itemConfig.residue == 0 ? R.mipmap.amount_grey_bg : R.mipmap.amount_blue_bg);

                if (itemConfig.isSelected) {
                    view3Fl.setBackgroundResource(R.mipmap.amount_selected);
                    arrow3Ll.setVisibility(View.VISIBLE);
                }else {
                    view3Fl.setBackgroundColor(0x000000);
                    arrow3Ll.setVisibility(View.INVISIBLE);

                }


                view3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectType = 1;
                        refreshAll(view3Index);
                    }
                });
            } else {
                view3.setVisibility(View.INVISIBLE);
            }

            LinearLayout infoLl = rootView.findViewById(R.id.info_ll);
            FrameLayout infoFl = rootView.findViewById(R.id.info_fl);

            // The info row under this row shows only when an item in one of its three slots has
            // the selected item's id. The match is by id rather than by object, so a refetched
            // list whose item carries that id still opens the panel.
            if (selectedItem != null) {
                if (count - 1 >= view1Index && selectedItem.id == withdrawConfigs.get(view1Index).id) {
                    infoLl.setVisibility(View.VISIBLE);

                    updateCashInfo(infoFl);
                } else if (count - 1 >= view2Index && selectedItem.id == withdrawConfigs.get(view2Index).id) {
                    infoLl.setVisibility(View.VISIBLE);

                    updateCashInfo(infoFl);
                } else if (count - 1 >= view3Index && selectedItem.id == withdrawConfigs.get(view3Index).id) {
                    infoLl.setVisibility(View.VISIBLE);

                    updateCashInfo(infoFl);
                } else {
                    infoLl.setVisibility(View.GONE);
                }
            } else {
                infoLl.setVisibility(View.GONE);
            }

            cash_container_ll.addView(rootView);
        }
    }

    /**
     * Builds the same three-per-row grid as refreshCashLl from the bear bean's nested list. Each
     * tile also gets a flag label built from withdraw_item_bear_flag and the item's spTotalGates,
     * and updateBearInfo fills the panel under the row of the selected bear item.
     */
    private void refreshBearLl() {
        if (withdrawBearConfig == null || withdrawBearConfig.xiGuaExplainV3 == null || withdrawBearConfig.xiGuaExplainV3.withdrawConfigs == null || withdrawBearConfig.xiGuaExplainV3.withdrawConfigs.size() == 0) {
            return;
        }

        bear_container_ll.removeAllViews();

        final List<WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO> withdrawConfigs = withdrawBearConfig.xiGuaExplainV3.withdrawConfigs;

        int count = withdrawConfigs.size();
        int numRows = (count / 3) + ((count % 3 != 0) ? 1 : 0);
        for (int i = 0; i < numRows; i++) {
            View rootView = LayoutInflater.from(this).inflate(R.layout.item_amount_layout, null);
            final TextView view1 = rootView.findViewById(R.id.view1);
            final TextView view2 = rootView.findViewById(R.id.view2);
            final TextView view3 = rootView.findViewById(R.id.view3);

            final TextView view1Flag = rootView.findViewById(R.id.view1_flag);
            final TextView view2Flag = rootView.findViewById(R.id.view2_flag);
            final TextView view3Flag = rootView.findViewById(R.id.view3_flag);

            final FrameLayout view1Fl = rootView.findViewById(R.id.view1_fl);
            final FrameLayout view2Fl = rootView.findViewById(R.id.view2_fl);
            final FrameLayout view3Fl = rootView.findViewById(R.id.view3_fl);

            final LinearLayout arrow1Ll = rootView.findViewById(R.id.arrow1_ll);
            final LinearLayout arrow2Ll = rootView.findViewById(R.id.arrow2_ll);
            final LinearLayout arrow3Ll = rootView.findViewById(R.id.arrow3_ll);

            final int view1Index = i * 3;
            final int view2Index = i * 3 + 1;
            final int view3Index = i * 3 + 2;

            if (count - 1 >= view1Index) {
                final WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO itemConfig = withdrawConfigs.get(view1Index);
                view1.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(itemConfig.balance));
                view1.setBackgroundResource(itemConfig.residue == 0 ? R.mipmap.amount_grey_bg : R.mipmap.amount_blue_bg);

                view1Flag.setVisibility(View.VISIBLE);
                view1Flag.setText(getString(R.string.withdraw_item_bear_flag, String.valueOf(itemConfig.spTotalGates)));

                if (itemConfig.isSelected) {
                    view1Fl.setBackgroundResource(R.mipmap.amount_selected);
                    arrow1Ll.setVisibility(View.VISIBLE);
                }else {
                    view1Fl.setBackgroundColor(0x00000000);
                    arrow1Ll.setVisibility(View.INVISIBLE);
                }

                // Tapping a bear tile sets kind 2, so the claim button routes to withdrawBear and
                // the cash and login selections are dropped by refreshAll.
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectType = 2;
                        refreshAll(view1Index);

                    }
                });
            } else {
                view1.setVisibility(View.INVISIBLE);
            }

            if (count - 1 >= view2Index) {
                final WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO itemConfig = withdrawConfigs.get(view2Index);
                view2.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(itemConfig.balance));
                view2.setBackgroundResource(itemConfig.residue == 0 ? R.mipmap.amount_grey_bg : R.mipmap.amount_blue_bg);

                view2Flag.setVisibility(View.VISIBLE);
                view2Flag.setText(getString(R.string.withdraw_item_bear_flag, String.valueOf(itemConfig.spTotalGates)));

                if (itemConfig.isSelected) {
                    view2Fl.setBackgroundResource(R.mipmap.amount_selected);
                    arrow2Ll.setVisibility(View.VISIBLE);
                }else {
                    view2Fl.setBackgroundColor(0x00000000);
                    arrow2Ll.setVisibility(View.INVISIBLE);

                }


                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectType = 2;
                        refreshAll(view2Index);

                    }
                });
            } else {
                view2.setVisibility(View.INVISIBLE);
            }

            if (count - 1 >= view3Index) {
                final WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO itemConfig = withdrawConfigs.get(view3Index);
                view3.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(itemConfig.balance));
                view3.setBackgroundResource(itemConfig.residue == 0 ? R.mipmap.amount_grey_bg : R.mipmap.amount_blue_bg);

                view3Flag.setVisibility(View.VISIBLE);
                view3Flag.setText(getString(R.string.withdraw_item_bear_flag, String.valueOf(itemConfig.spTotalGates)));

                if (itemConfig.isSelected) {
                    view3Fl.setBackgroundResource(R.mipmap.amount_selected);
                    arrow3Ll.setVisibility(View.VISIBLE);
                }else {
                    view3Fl.setBackgroundColor(0x00000000);
                    arrow3Ll.setVisibility(View.INVISIBLE);

                }


                view3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectType = 2;
                        refreshAll(view3Index);

                    }
                });
            } else {
                view3.setVisibility(View.INVISIBLE);
            }

            LinearLayout infoLl = rootView.findViewById(R.id.info_ll);
            FrameLayout infoFl = rootView.findViewById(R.id.info_fl);

            // The bear panel uses the same id match against selectedBearItem, across the three
            // slots of this row.
            if (selectedBearItem != null) {
                if (count - 1 >= view1Index && selectedBearItem.id == withdrawConfigs.get(view1Index).id) {
                    infoLl.setVisibility(View.VISIBLE);

                    updateBearInfo(infoFl);
                } else if (count - 1 >= view2Index && selectedBearItem.id == withdrawConfigs.get(view2Index).id) {
                    infoLl.setVisibility(View.VISIBLE);

                    updateBearInfo(infoFl);
                } else if (count - 1 >= view3Index && selectedBearItem.id == withdrawConfigs.get(view3Index).id) {
                    infoLl.setVisibility(View.VISIBLE);

                    updateBearInfo(infoFl);
                } else {
                    infoLl.setVisibility(View.GONE);
                }
            } else {
                infoLl.setVisibility(View.GONE);
            }

            bear_container_ll.addView(rootView);
        }
    }

    /**
     * Builds the login-days grid in the same way. The flag label comes from
     * withdraw_item_logindays_flag with the item's totalDdays, and updateLoginInfo fills the panel
     * under the selected tile's row.
     */
    private void refreshLoginLl() {
        if (withdrawLoginConfig == null || withdrawLoginConfig.dfdrExplainV2 == null || withdrawLoginConfig.dfdrExplainV2.withdrawConfigs == null || withdrawLoginConfig.dfdrExplainV2.withdrawConfigs.size() == 0) {
            return;
        }

        logindays_container_ll.removeAllViews();

        final List<WithdrawConfigLoginBean.DfdrExplainV2.WithdrawConfigsDTO> withdrawConfigs = withdrawLoginConfig.dfdrExplainV2.withdrawConfigs;

        int count = withdrawConfigs.size();
        int numRows = (count / 3) + ((count % 3 != 0) ? 1 : 0);
        for (int i = 0; i < numRows; i++) {
            View rootView = LayoutInflater.from(this).inflate(R.layout.item_amount_layout, null);
            final TextView view1 = rootView.findViewById(R.id.view1);
            final TextView view2 = rootView.findViewById(R.id.view2);
            final TextView view3 = rootView.findViewById(R.id.view3);

            final TextView view1Flag = rootView.findViewById(R.id.view1_flag);
            final TextView view2Flag = rootView.findViewById(R.id.view2_flag);
            final TextView view3Flag = rootView.findViewById(R.id.view3_flag);

            final FrameLayout view1Fl = rootView.findViewById(R.id.view1_fl);
            final FrameLayout view2Fl = rootView.findViewById(R.id.view2_fl);
            final FrameLayout view3Fl = rootView.findViewById(R.id.view3_fl);

            final LinearLayout arrow1Ll = rootView.findViewById(R.id.arrow1_ll);
            final LinearLayout arrow2Ll = rootView.findViewById(R.id.arrow2_ll);
            final LinearLayout arrow3Ll = rootView.findViewById(R.id.arrow3_ll);

            final int view1Index = i * 3;
            final int view2Index = i * 3 + 1;
            final int view3Index = i * 3 + 2;

            if (count - 1 >= view1Index) {
                final WithdrawConfigLoginBean.DfdrExplainV2.WithdrawConfigsDTO itemConfig = withdrawConfigs.get(view1Index);
                view1.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(itemConfig.balance));
                view1.setBackgroundResource(itemConfig.residue == 0 ? R.mipmap.amount_grey_bg : R.mipmap.amount_blue_bg);

                view1Flag.setVisibility(View.VISIBLE);
                view1Flag.setText(getString(R.string.withdraw_item_logindays_flag, String.valueOf(itemConfig.totalDdays)));

                if (itemConfig.isSelected) {
                    view1Fl.setBackgroundResource(R.mipmap.amount_selected);
                    arrow1Ll.setVisibility(View.VISIBLE);
                }else {
                    view1Fl.setBackgroundColor(0x00000000);
                    arrow1Ll.setVisibility(View.INVISIBLE);

                }


                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a login tile sets kind 3, so the claim button routes to
                        // withdrawLogin.
                        selectType = 3;
                        refreshAll(view1Index);
                    }
                });
            } else {
                view1.setVisibility(View.INVISIBLE);
            }

            if (count - 1 >= view2Index) {
                final WithdrawConfigLoginBean.DfdrExplainV2.WithdrawConfigsDTO itemConfig = withdrawConfigs.get(view2Index);
                view2.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(itemConfig.balance));
                view2.setBackgroundResource(itemConfig.residue == 0 ? R.mipmap.amount_grey_bg : R.mipmap.amount_blue_bg);

                view2Flag.setVisibility(View.VISIBLE);
                view2Flag.setText(getString(R.string.withdraw_item_logindays_flag, String.valueOf(itemConfig.totalDdays)));

                if (itemConfig.isSelected) {
                    view2Fl.setBackgroundResource(R.mipmap.amount_selected);
                    arrow2Ll.setVisibility(View.VISIBLE);
                }else {
                    view2Fl.setBackgroundColor(0x00000000);
                    arrow2Ll.setVisibility(View.INVISIBLE);

                }


                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectType = 3;
                        refreshAll(view2Index);
                    }
                });
            } else {
                view2.setVisibility(View.INVISIBLE);
            }

            if (count - 1 >= view3Index) {
                final WithdrawConfigLoginBean.DfdrExplainV2.WithdrawConfigsDTO itemConfig = withdrawConfigs.get(view3Index);
                view3.setText(getString(R.string.withdraw_unit) + " " + Utils.formatNumber(itemConfig.balance));
                view3.setBackgroundResource(itemConfig.residue == 0 ? R.mipmap.amount_grey_bg : R.mipmap.amount_blue_bg);

                view3Flag.setVisibility(View.VISIBLE);
                view3Flag.setText(getString(R.string.withdraw_item_logindays_flag, String.valueOf(itemConfig.totalDdays)));

                if (itemConfig.isSelected) {
                    view3Fl.setBackgroundResource(R.mipmap.amount_selected);
                    arrow3Ll.setVisibility(View.VISIBLE);
                }else {
                    view3Fl.setBackgroundColor(0x00000000);
                    arrow3Ll.setVisibility(View.INVISIBLE);

                }


                view3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectType = 3;
                        refreshAll(view3Index);
                    }
                });
            } else {
                view3.setVisibility(View.INVISIBLE);
            }

            LinearLayout infoLl = rootView.findViewById(R.id.info_ll);
            FrameLayout infoFl = rootView.findViewById(R.id.info_fl);

            // The login panel is shown under the row whose slot carries selectedLoginItem's id,
            // and hidden in every other row.
            if (selectedLoginItem != null) {
                if (count - 1 >= view1Index && selectedLoginItem.id == withdrawConfigs.get(view1Index).id) {
                    infoLl.setVisibility(View.VISIBLE);

                    updateLoginInfo(infoFl);
                } else if (count - 1 >= view2Index && selectedLoginItem.id == withdrawConfigs.get(view2Index).id) {
                    infoLl.setVisibility(View.VISIBLE);

                    updateLoginInfo(infoFl);
                } else if (count - 1 >= view3Index && selectedLoginItem.id == withdrawConfigs.get(view3Index).id) {
                    infoLl.setVisibility(View.VISIBLE);

                    updateLoginInfo(infoFl);
                } else {
                    infoLl.setVisibility(View.GONE);
                }
            } else {
                infoLl.setVisibility(View.GONE);
            }

            logindays_container_ll.addView(rootView);
        }
    }

    /**
     * Fills the panel with the first unmet requirement: login days (daysLogin below totalDdays)
     * first, then the user level (totalLevel above the stored level). When both are met it falls
     * back to the login-days panel. Example: 3 of 7 days shows target 7 and current 3; with 7 of 7
     * days, totalLevel 5 and a stored level of 2, it shows target level 5 and current 2. The
     * method is only reached from refreshLoginLl after its null check on selectedLoginItem.
     */
    private void updateLoginInfo(FrameLayout infoFl) {
        infoFl.removeAllViews();

        View infoView;


        // The level defaults to 0 when nothing is stored under RedPacketServiceV3.KEY_USER_LEVEL,
        // so in that case any item with totalLevel above 0 counts as unmet.
        int currentLevel = DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0);
        if (selectedLoginItem.daysLogin < selectedLoginItem.totalDdays) {
            infoView = LayoutInflater.from(this).inflate(R.layout.item_info_common_layout, null);

            TextView target_info_tv = infoView.findViewById(R.id.target_info_tv);
            TextView current_title_tv = infoView.findViewById(R.id.current_title_tv);
            TextView current_info_tv = infoView.findViewById(R.id.current_info_tv);

            target_info_tv.setText(getString(R.string.withdraw_amount_info_target_login, String.valueOf(selectedLoginItem.totalDdays)));
            current_title_tv.setText(getString(R.string.withdraw_amount_info_current_login_title));
            current_info_tv.setText(getString(R.string.withdraw_amount_info_current_login_info, String.valueOf(selectedLoginItem.daysLogin)));
        } else if (selectedLoginItem.totalLevel > currentLevel) {
            infoView = LayoutInflater.from(this).inflate(R.layout.item_info_common_layout, null);

            TextView target_info_tv = infoView.findViewById(R.id.target_info_tv);
            TextView current_title_tv = infoView.findViewById(R.id.current_title_tv);
            TextView current_info_tv = infoView.findViewById(R.id.current_info_tv);

            target_info_tv.setText(getString(R.string.withdraw_amount_info_target_level, String.valueOf(selectedLoginItem.totalLevel)));
            current_title_tv.setText(getString(R.string.withdraw_amount_info_current_level_title));
            current_info_tv.setText(getString(R.string.withdraw_amount_info_current_level_info, String.valueOf(currentLevel)));
        } else {
            infoView = LayoutInflater.from(this).inflate(R.layout.item_info_common_layout, null);

            TextView target_info_tv = infoView.findViewById(R.id.target_info_tv);
            TextView current_title_tv = infoView.findViewById(R.id.current_title_tv);
            TextView current_info_tv = infoView.findViewById(R.id.current_info_tv);

            target_info_tv.setText(getString(R.string.withdraw_amount_info_target_login, String.valueOf(selectedLoginItem.totalDdays)));
            current_title_tv.setText(getString(R.string.withdraw_amount_info_current_login_title));
            current_info_tv.setText(getString(R.string.withdraw_amount_info_current_login_info, String.valueOf(selectedLoginItem.daysLogin)));
        }

        infoFl.addView(infoView);
    }

    /**
     * Picks the panel for the selected bear item. A progress panel shows while the bean's
     * spTotalGate is below the item's spTotalGates. A level panel shows when totalLevel is above
     * the stored user level. Otherwise the progress panel is drawn full. Example: target 10 and
     * current 4 give the text 4/10 with the bar at 4 of 10; with current 12 and the level met, the
     * text reads 12/10 and the bar sits at 10 of 10.
     */
    private void updateBearInfo(FrameLayout infoFl) {
        infoFl.removeAllViews();

        View infoView;

        // target comes from the selected item, while current is a single value on the bean that
        // every bear item is measured against.
        int target = selectedBearItem.getSpTotalGates();
        int current = withdrawBearConfig.xiGuaExplainV3.getSpTotalGate();
        int currentLevel = DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0);
        if (target > current) {
            infoView = LayoutInflater.from(this).inflate(R.layout.item_progress_layout, null);

            TextView title_tv = infoView.findViewById(R.id.title_tv);
            TextView detail_tv = infoView.findViewById(R.id.detail_tv);
            TextView progress_tv = infoView.findViewById(R.id.progress_tv);
            TextView content_tv = infoView.findViewById(R.id.content_tv);
            ProgressBar progress = infoView.findViewById(R.id.progress);

            title_tv.setText(getString(R.string.withdraw_amount_info_title));
            detail_tv.setText(getString(R.string.withdraw_amount_info_detail));

            content_tv.setText(getString(R.string.withdraw_amount_info_content));

            progress_tv.setText(current + "/" + target);

            // Max is set before progress, because ProgressBar clamps progress to the current max;
            // the other order could cut the value short against the old max.
            progress.setMax(target);
            progress.setProgress(current);
        } else if (selectedBearItem.totalLevel > currentLevel) {
            infoView = LayoutInflater.from(this).inflate(R.layout.item_info_common_layout, null);

            TextView target_info_tv = infoView.findViewById(R.id.target_info_tv);
            TextView current_title_tv = infoView.findViewById(R.id.current_title_tv);
            TextView current_info_tv = infoView.findViewById(R.id.current_info_tv);

            target_info_tv.setText(getString(R.string.withdraw_amount_info_target_level, String.valueOf(selectedBearItem.totalLevel)));
            current_title_tv.setText(getString(R.string.withdraw_amount_info_current_level_title));
            current_info_tv.setText(getString(R.string.withdraw_amount_info_current_level_info, String.valueOf(currentLevel)));
        } else {
            infoView = LayoutInflater.from(this).inflate(R.layout.item_progress_layout, null);

            TextView title_tv = infoView.findViewById(R.id.title_tv);
            TextView detail_tv = infoView.findViewById(R.id.detail_tv);
            TextView progress_tv = infoView.findViewById(R.id.progress_tv);
            TextView content_tv = infoView.findViewById(R.id.content_tv);
            ProgressBar progress = infoView.findViewById(R.id.progress);

            title_tv.setText(getString(R.string.withdraw_amount_info_title));
            detail_tv.setText(getString(R.string.withdraw_amount_info_detail));

            content_tv.setText(getString(R.string.withdraw_amount_info_content));

            progress_tv.setText(current + "/" + target);

            progress.setMax(target);
            progress.setProgress(target);
        }

        infoFl.addView(infoView);
    }

    /**
     * Checks requirements in the order balance, login days, user level. A balance below the item's
     * amount shows a progress panel with both amounts as unit-prefixed text. Unmet days or level
     * show the matching target and current panel. With all three met, the progress panel is drawn
     * full. Example: an item of 10 with a balance of 12 and 2 of 5 login days shows the login-days
     * panel with target 5 and current 2.
     */
    private void updateCashInfo(FrameLayout infoFl) {
        infoFl.removeAllViews();

        View infoView;

        // Both sides go through Utils.getDoubleValue, so the comparison is numeric rather than on
        // the formatted strings.
        double target = Utils.getDoubleValue(selectedItem.balance);
        double current = Utils.getDoubleValue(XSBusiSdk.getCashAmount());
        int currentLevel = DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0);
        if (target > current) {
            infoView = LayoutInflater.from(this).inflate(R.layout.item_progress_layout, null);

            TextView title_tv = infoView.findViewById(R.id.title_tv);
            TextView detail_tv = infoView.findViewById(R.id.detail_tv);
            TextView progress_tv = infoView.findViewById(R.id.progress_tv);
            TextView content_tv = infoView.findViewById(R.id.content_tv);
            ProgressBar progress = infoView.findViewById(R.id.progress);

            title_tv.setText(getString(R.string.withdraw_amount_info_title));
            detail_tv.setText(getString(R.string.withdraw_amount_info_detail));

            content_tv.setText(getString(R.string.withdraw_amount_info_content));

            progress_tv.setText(getString(R.string.withdraw_unit) + Utils.formatNumber(XSBusiSdk.getCashAmount()) + "/" + getString(R.string.withdraw_unit) + Utils.formatNumber(selectedItem.balance));

            // The bar takes ints, so each amount is formatted by Utils.formatDoubleStr and then
            // parsed with Integer.parseInt. That string must be an integer literal, or parseInt
            // throws NumberFormatException.
            progress.setMax(Integer.parseInt(Utils.formatDoubleStr(target)));
            progress.setProgress(Integer.parseInt(Utils.formatDoubleStr(current)));
        } else if (selectedItem.daysLogin < selectedItem.totalDdays) {
            infoView = LayoutInflater.from(this).inflate(R.layout.item_info_common_layout, null);

            TextView target_info_tv = infoView.findViewById(R.id.target_info_tv);
            TextView current_title_tv = infoView.findViewById(R.id.current_title_tv);
            TextView current_info_tv = infoView.findViewById(R.id.current_info_tv);

            target_info_tv.setText(getString(R.string.withdraw_amount_info_target_login, String.valueOf(selectedItem.totalDdays)));
            current_title_tv.setText(getString(R.string.withdraw_amount_info_current_login_title));
            current_info_tv.setText(getString(R.string.withdraw_amount_info_current_login_info, String.valueOf(selectedItem.daysLogin)));
        } else if (selectedItem.totalLevel > currentLevel) {
            infoView = LayoutInflater.from(this).inflate(R.layout.item_info_common_layout, null);

            TextView target_info_tv = infoView.findViewById(R.id.target_info_tv);
            TextView current_title_tv = infoView.findViewById(R.id.current_title_tv);
            TextView current_info_tv = infoView.findViewById(R.id.current_info_tv);

            target_info_tv.setText(getString(R.string.withdraw_amount_info_target_level, String.valueOf(selectedItem.totalLevel)));
            current_title_tv.setText(getString(R.string.withdraw_amount_info_current_level_title));
            current_info_tv.setText(getString(R.string.withdraw_amount_info_current_level_info, String.valueOf(currentLevel)));
        } else {
            infoView = LayoutInflater.from(this).inflate(R.layout.item_progress_layout, null);

            TextView title_tv = infoView.findViewById(R.id.title_tv);
            TextView detail_tv = infoView.findViewById(R.id.detail_tv);
            TextView progress_tv = infoView.findViewById(R.id.progress_tv);
            TextView content_tv = infoView.findViewById(R.id.content_tv);
            ProgressBar progress = infoView.findViewById(R.id.progress);

            title_tv.setText(getString(R.string.withdraw_amount_info_title));
            detail_tv.setText(getString(R.string.withdraw_amount_info_detail));

            content_tv.setText(getString(R.string.withdraw_amount_info_content));

            progress_tv.setText(getString(R.string.withdraw_unit) + Utils.formatNumber(XSBusiSdk.getCashAmount()) + "/" + getString(R.string.withdraw_unit) + Utils.formatNumber(selectedItem.balance));

            progress.setMax(Integer.parseInt(Utils.formatDoubleStr(target)));
            progress.setProgress(Integer.parseInt(Utils.formatDoubleStr(target)));
        }

        infoFl.addView(infoView);
    }

    /**
     * Opens the SDK's payment-details view. true is passed from a claim that lacked details, or
     * from the confirm view's cancel, so confirming moves on to showConfirmDialog. false comes
     * from the payment labels, so confirming only redraws the payment row. In both cases the
     * stored details are re-read first, so the later steps use what is now stored.
     */
    private void showInfoDialog(boolean isShowConfirmDialog) {
        XSBusiSdk.showWithdrawInfoView(new PopManagerManager.OnButtonClick() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onConfirmClick() {
                if ("1".equals(IDT.getCountry())) {
                    userName = DataCenter.getString("PAY_USERNAME", "");
                }

                account = DataCenter.getString("PAY_ACCOUNT", "");
                payType = DataCenter.getString("PAY_TYPE", "");

                if (isShowConfirmDialog) {
                    showConfirmDialog();
                } else {
                    initPayType();
                }
            }
        }, this);

        // Withdrawal_show_A is reported once: its DataCenter flag is 0 until the first report sets
        // it to 1. It counts only in the claim flow, not when the user edits details from the
        // labels.
        if (isShowConfirmDialog && DataCenter.getInt("Withdrawal_show_A", 0) == 0) {
            UnityNative.OnEvent("Withdrawal_show_A");
            DataCenter.putInt("Withdrawal_show_A", 1);
        }
    }

    /**
     * Shows the SDK's confirmation view. Cancel goes back to the details view in claim mode, so
     * the user can change details and come back here; confirm sends the request through withDraw.
     * The three events here use the same report-once DataCenter flag as the details view.
     */
    private void showConfirmDialog() {
        XSBusiSdk.showWithdrawConfirmView(new PopManagerManager.OnButtonClick() {
            @Override
            public void onCancelClick() {
                showInfoDialog(true);

                if (DataCenter.getInt("Withdrawal_return", 0) == 0) {
                    UnityNative.OnEvent("Withdrawal_return");
                    DataCenter.putInt("Withdrawal_return", 1);
                }
            }

            @Override
            public void onConfirmClick() {
                withDraw();

                if (DataCenter.getInt("Withdrawal_confirm", 0) == 0) {
                    UnityNative.OnEvent("Withdrawal_confirm");
                    DataCenter.putInt("Withdrawal_confirm", 1);
                }
            }
        }, this);

        if (DataCenter.getInt("Withdrawal_show_B", 0) == 0) {
            UnityNative.OnEvent("Withdrawal_show_B");
            DataCenter.putInt("Withdrawal_show_B", 1);
        }
    }

    /**
     * Sends the request for the selected item. It only proceeds when IDT.getCountry() returns "1"
     * or "2". The account map carries the loaded account and a full name, taken from userName for
     * country "1", and the loading view is shown before the request. The request itself is issued
     * for selectType 2, using selectedBearItem's id and payType.
     */
    private void withDraw() {
        String country = IDT.getCountry();
        if (!"1".equals(country) && !"2".equals(country)) {
            return;
        }

        Map<String, String> accountDetail = new HashMap<>();
        accountDetail.put("accountNo", account);
        if ("2".equals(country)) {
            accountDetail.put("fullName", "qwe");
        } else {
            accountDetail.put("fullName", userName);
        }
        showLoading();

        if (selectType == 2) {

            XSBusiSdk.withdrawBear(selectedBearItem.id, payType, accountDetail, new WithdrawCallback() {
                @Override
                public void onWithdrawResult(final WithdrawResult result) {
                    hideLoading();
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code "0" takes the success branch. Any other code shows the
                                // retry toast and leaves the selection and configs as they were.
                                if (result.code.equals("0")) {

                                    //提现成功对话框
                                    showSuccessDialog(String.valueOf(selectedBearItem.balance));

                                    if ("2".equals(IDT.getCountry())) {
                                        // The event value is the balance multiplied by the rate
                                        // the SDK returns for the country, formatted with eight
                                        // decimals. DecimalFormat follows the default locale, so a
                                        // comma-separator locale would give "5,00000000" for
                                        // balance "10" and rate 0.5; the replace makes it
                                        // "5.00000000".
                                        UnityNative.OnEvent("JB_WITHDRAW:" + new DecimalFormat("0.00000000").format(Double.parseDouble(selectedBearItem.balance) * XSBusiSdk.getBxToUsRate()).replace(",", "."));

                                    } else {
                                        UnityNative.OnEvent("JB_WITHDRAW:" + new DecimalFormat("0.00000000").format(Double.parseDouble(selectedBearItem.balance) * XSBusiSdk.getYnToUSRate()).replace(",", "."));

                                    }

                                    // pos 0 and bearSuccess false make the refetched bear config
                                    // go through checkRequestData again. Cash and login are still
                                    // true, so it calls refreshAll(0), and since selectType is
                                    // still 2 the first bear item becomes selected.
                                    pos = 0;
                                    bearSuccess = false;

                                    WithdrawServiceV6.isExpired = true;
                                    //重新拉取提现信息
                                    updateWithdrawBearConfig();
                                } else {
                                    showToast(getString(R.string.network_error_retry));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shows the SDK's success view with the amount string. Both buttons have empty handlers, so
     * closing it changes nothing in this activity.
     */
    private void showSuccessDialog(String amount) {
        XSBusiSdk.showWithdrawSuccessView(amount, new PopManagerManager.OnButtonClick() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onConfirmClick() {
            }
        }, this);
    }

    /**
     * Checks the selected cash item and explains by toast why it cannot be claimed. Type 1 items
     * report short balance, then no remaining residue, then a server data message. Other types
     * report short balance, then missing login days, then the withdraw_over message. Every branch
     * returns after its toast.
     */
    private void withdrawCash() {
        if (selectedItem == null) {
            showToast(getString(R.string.choose_amount));
            return;
        }

        if (withdrawConfig == null) {
            showToast(getString(R.string.read_withdraw_error_retry));
            return;
        }

        // The same numeric comparison as updateCashInfo, so the toast agrees with the panel shown
        // under the tile.
        double target = Utils.getDoubleValue(selectedItem.balance);
        double current = Utils.getDoubleValue(XSBusiSdk.getCashAmount());

        if (selectedItem.type == 1) {
            if (target > current && withdrawConfig != null) {
                showToast(getString(R.string.amount_not_enough_video_reward));
                return;
            } else if (selectedItem.residue <= 0) {
                showToast(getString(R.string.rest_not_enouth));
                return;
            } else {
                showToast(getString(R.string.server_data_error));
                return;
            }
        } else {
            if (current < target) {
                showToast(getString(R.string.amount_not_enough_video_reward));
                return;
            } else if (selectedItem.daysLogin < selectedItem.totalDdays) {
                showToast(getString(R.string.logindays_not_enouth));
                return;
            } else {
                showToast(getString(R.string.withdraw_over));
                return;
            }
        }

    }

    /**
     * Runs the claim checks for the selected bear item in order (gates reached, residue above 0,
     * level reached) and stops at the first failure with its toast. Example: spTotalGates 10
     * against a current 8 stops with withdraw_bear_not_enough even if residue is also 0. When all
     * pass, payment details are required: type, name and account for country "1", type and account
     * elsewhere. Missing details open the details view in claim mode; otherwise the confirm view
     * opens directly.
     */
    private void withdrawBear() {
        if (selectedBearItem == null) {
            showToast(getString(R.string.choose_amount));
            return;
        }

        if (withdrawBearConfig == null) {
            showToast(getString(R.string.read_withdraw_error_retry));
            return;
        }

        double target = selectedBearItem.getSpTotalGates();
        double current = withdrawBearConfig.xiGuaExplainV3.getSpTotalGate();
        if (target > current) {
            showToast(getString(R.string.withdraw_bear_not_enough));
            return;
        } else if (selectedBearItem.residue <= 0) {
            showToast(getString(R.string.rest_not_enouth));
            return;
        } else if (selectedBearItem.totalLevel > DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0)) {
            showToast(getString(R.string.withdraw_over));
            return;
        }

        if ("1".equals(IDT.getCountry())) {
            if (TextUtils.isEmpty(payType) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(account)) {
                showInfoDialog(true);
            } else {
                showConfirmDialog();
            }
        } else {
            if (TextUtils.isEmpty(payType) || TextUtils.isEmpty(account)) {
                showInfoDialog(true);
            } else {
                showConfirmDialog();
            }
        }
    }

    /**
     * Checks the selected login item in order: login days reached, residue above 0, level reached.
     * Each failure shows its own toast, and when all pass it shows server_data_error. Every branch
     * ends in a toast and return, so this path never opens the payment dialogs.
     */
    private void withdrawLogin() {
        if (selectedLoginItem == null) {
            showToast(getString(R.string.choose_amount));
            return;
        }

        if (withdrawLoginConfig == null) {
            showToast(getString(R.string.read_withdraw_error_retry));
            return;
        }

        double target = selectedLoginItem.totalDdays;
        double current = selectedLoginItem.daysLogin;
        if (current < target) {
            showToast(getString(R.string.logindays_not_enouth));
            return;
        } else if (selectedLoginItem.residue <= 0) {
            showToast(getString(R.string.rest_not_enouth));
            return;
        } else if (selectedLoginItem.totalLevel > DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0)) {
            showToast(getString(R.string.withdraw_over));
            return;
        } else {
            showToast(getString(R.string.server_data_error));
            return;
        }
    }

    /**
     * Makes the item at pos, in the kind named by selectType, the only selection. It sets that
     * kind's selected field, clears isSelected on every item of every loaded list, marks the
     * chosen item, nulls the other two selected fields and redraws every grid. pos must be a valid
     * index into that kind's list, and that kind's bean must already be loaded, because its list
     * is read without a null check. Example: selectType 3 with pos 4 picks the fifth login item.
     * The parameter shadows the pos field.
     */
    private void refreshAll(int pos) {
        if (selectType == 0) {
            return;
        }

        if (selectType == 2) {
            // The chosen item is looked up first and marked after the loop, because the loop
            // clears the flag on every item, this one included.
            selectedBearItem = withdrawBearConfig.xiGuaExplainV3.withdrawConfigs.get(pos);

            for (WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO withdrawConfigsDTO : withdrawBearConfig.xiGuaExplainV3.withdrawConfigs) {
                withdrawConfigsDTO.isSelected = false;
            }
            selectedBearItem.isSelected = true;

            selectedItem = null;
            selectedLoginItem = null;

            // The other kinds' lists are cleared only when loaded, because their beans may still
            // be null while their requests are pending.
            if (withdrawConfig != null && withdrawConfig.withdrawConfigs != null && withdrawConfig.withdrawConfigs.size() > 0) {
                for (WithdrawItemV3 withdrawItemV3 : withdrawConfig.withdrawConfigs) {
                    withdrawItemV3.isSelected = false;
                }
            }

            if (withdrawLoginConfig != null && withdrawLoginConfig.dfdrExplainV2 != null && withdrawLoginConfig.dfdrExplainV2.withdrawConfigs != null) {
                for (WithdrawConfigLoginBean.DfdrExplainV2.WithdrawConfigsDTO withdrawConfigsDTO : withdrawLoginConfig.dfdrExplainV2.withdrawConfigs) {
                    withdrawConfigsDTO.isSelected = false;
                }
            }
        } else if (selectType == 1) {
            selectedItem = withdrawConfig.withdrawConfigs.get(pos);

            for (WithdrawItemV3 withdrawItemV3 : withdrawConfig.withdrawConfigs) {
                withdrawItemV3.isSelected = false;
            }
            selectedItem.isSelected = true;

            selectedBearItem = null;
            selectedLoginItem = null;

            if (withdrawBearConfig != null && withdrawBearConfig.xiGuaExplainV3 != null && withdrawBearConfig.xiGuaExplainV3.withdrawConfigs != null) {
                for (WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO withdrawConfigsDTO : withdrawBearConfig.xiGuaExplainV3.withdrawConfigs) {
                    withdrawConfigsDTO.isSelected = false;
                }
            }

            if (withdrawLoginConfig != null && withdrawLoginConfig.dfdrExplainV2 != null && withdrawLoginConfig.dfdrExplainV2.withdrawConfigs != null) {
                for (WithdrawConfigLoginBean.DfdrExplainV2.WithdrawConfigsDTO withdrawConfigsDTO : withdrawLoginConfig.dfdrExplainV2.withdrawConfigs) {
                    withdrawConfigsDTO.isSelected = false;
                }
            }

        } else if (selectType == 3) {
            // This branch clears the flags before the lookup; the end state is the same as in the
            // other two branches.
            for (WithdrawConfigLoginBean.DfdrExplainV2.WithdrawConfigsDTO withdrawConfigsDTO : withdrawLoginConfig.dfdrExplainV2.withdrawConfigs) {
                withdrawConfigsDTO.isSelected = false;
            }

            selectedLoginItem = withdrawLoginConfig.dfdrExplainV2.withdrawConfigs.get(pos);
            selectedLoginItem.isSelected = true;

            selectedItem = null;
            selectedBearItem = null;

            if (withdrawConfig != null && withdrawConfig.withdrawConfigs != null && withdrawConfig.withdrawConfigs.size() > 0) {
                for (WithdrawItemV3 withdrawItemV3 : withdrawConfig.withdrawConfigs) {
                    withdrawItemV3.isSelected = false;
                }
            }

            if (withdrawBearConfig != null && withdrawBearConfig.xiGuaExplainV3 != null && withdrawBearConfig.xiGuaExplainV3.withdrawConfigs != null) {
                for (WithdrawConfigBearBean.XiGuaExplainV3DTO.WithdrawConfigsDTO withdrawConfigsDTO : withdrawBearConfig.xiGuaExplainV3.withdrawConfigs) {
                    withdrawConfigsDTO.isSelected = false;
                }
            }
        }

        // All three grids are redrawn because a selection change can move the highlight and info
        // panel from one kind to another, for example from a cash tile to a login tile.
        refreshCashLl();
        refreshBearLl();
        refreshLoginLl();
    }
}
