/*
 * A static facade over ServiceManager: each call looks up its service and returns or forwards at
 * once, so it must not run before ServiceManager.init has registered the services, because
 * getService would then give null. Withdraw results come back through the callbacks, while
 * balances, counts, switches and rates are return values; refreshAccount pushes the balance to the
 * game itself.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.PopManagerManager;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawBearConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawLoginConfigCallback;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;
import com.valrera.android.xsbusi.service.WithdrawServiceV7;

import java.util.HashMap;
import java.util.Map;

/**
 * The business SDK's entry points. Each hands on to the part that holds the value: withdraw
 * configs and withdrawals to the withdraw services, dialogs to PopManagerManager, the balance to
 * GameDataService, counts to RedPacketServiceV3, switches and rates to InitConfigService.
 */
public class XSBusiSdk {

    /**
     * The three withdraw configs come from three service versions: this one from
     * WithdrawServiceV5, the bear config from V6 and the login config from V7.
     */
    public static void getNewWithdrawConfig(WithdrawConfigCallback callback) {
        ServiceManager.getService(WithdrawServiceV5.class).getGameConfig(callback);
    }

    public static void getWithdrawBearConfig(WithdrawBearConfigCallback callback) {
        ServiceManager.getService(WithdrawServiceV6.class).getGameConfig(callback);
    }

    public static void getWithdrawLoginConfig(WithdrawLoginConfigCallback callback) {
        ServiceManager.getService(WithdrawServiceV7.class).getGameConfig(callback);
    }

    /**
     * Handled by WithdrawServiceV6, the service that also serves getWithdrawBearConfig; the
     * outcome arrives through callback.onWithdrawResult.
     */
    public static void withdrawBear(int id, String payType, Map<String, String> accountDetail, WithdrawCallback callback) {
        ServiceManager.getService(WithdrawServiceV6.class).withdrawBear(id, payType, accountDetail, callback);
    }

    /**
     * The three dialog calls go to the PopManagerManager singleton and show on the activity passed
     * in, with clicks sent to onButtonClick.
     */
    public static void showWithdrawInfoView(PopManagerManager.OnButtonClick onButtonClick, Activity activity) {
        PopManagerManager.getInstance().showWithdrawInfoView(onButtonClick, activity);
    }

    public static void showWithdrawConfirmView(PopManagerManager.OnButtonClick onButtonClick, Activity activity) {
        PopManagerManager.getInstance().showWithdrawConfirmView(onButtonClick, activity);
    }

    public static void showWithdrawSuccessView(String amount, PopManagerManager.OnButtonClick onButtonClick, Activity activity) {
        PopManagerManager.getInstance().showWithdrawSuccessView(amount, onButtonClick, activity);
    }

    /**
     * Returns the same string as getUserAmount; both read GameDataService.getAmountString.
     */
    public static String getCashAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    public static String getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    /**
     * Hands the user's balance to the game as "refresh_account" {"amount":"<balance>"}.
     */
    public static void refreshAccount() {
        // fastjson serialises the map, so a balance string "1.25" reaches the game's
        // refresh_account method as {"amount":"1.25"}.
        Map<String, Object> map = new HashMap<>();
        map.put("amount", getUserAmount());
        BridgeHelper.getBridge().XSSdkCallback("refresh_account", JSON.toJSONString(map));
    }

    /**
     * Both counts are kept by RedPacketServiceV3.
     */
    public static int getSUCCCount() {
        return ServiceManager.getService(RedPacketServiceV3.class).getSUCCCOUNT();
    }

    public static int get2048Count() {
        return ServiceManager.getService(RedPacketServiceV3.class).get2048Count();
    }

    /**
     * The switches and rates below read InitConfigService, which ServiceManager.init asks to check
     * for a config update; their values come from the init config data.
     */
    public static boolean isBusiOpen() {
        return ServiceManager.getService(InitConfigService.class).isBusiOpen();
    }

    public static boolean getOptimizePop() {
        return ServiceManager.getService(InitConfigService.class).getOptimizePop();
    }

    public static boolean isBidding() {
        return ServiceManager.getService(InitConfigService.class).isBidding();
    }

    public static boolean isAnswerInsertion() {
        return ServiceManager.getService(InitConfigService.class).isAnswerInsertion();
    }

    public static boolean isUpgradeWithdraw() {
        return ServiceManager.getService(InitConfigService.class).isUpgradeWithdraw();
    }

    public static int getFullVideo3() {
        return ServiceManager.getService(InitConfigService.class).getFullVideo3();
    }

    public static double getBubbleAmounnt() {
        return ServiceManager.getService(InitConfigService.class).getBubbleAmount();
    }

    /**
     * According to the init config, these are five USD thresholds ordered Top50 to Top10; the
     * array is returned as the service gives it.
     */
    public static double[] getTaiChiTop() {
        return ServiceManager.getService(InitConfigService.class).getTaiChiTop();
    }

    /**
     * The conversion rates are passed straight through from InitConfigService with no rounding.
     */
    public static double getBxToUsRate() {
        return ServiceManager.getService(InitConfigService.class).getBxToUsRate();
    }

    public static double getYnToUSRate() {
        return ServiceManager.getService(InitConfigService.class).getYnToUsRate();
    }

    public static double getRate() {
        return ServiceManager.getService(InitConfigService.class).getRate();
    }
}
