/*
 * Sets up two ad SDKs, AppLovin with MAX mediation and Billow, and hands out the four ad-source
 * singletons. initMediation must get a Context that is an Application, since it is cast for the
 * Billow init. adPreLoad starts loading on all four managers. The getters map the first reward and
 * full slots to the MAX managers and the second ones to the Kwai managers, typed as
 * IAdVideoService.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.billow.sdk.BillowSdk;
import com.valrera.android.sdk.mediation.max.KwaiADFullManager;
import com.valrera.android.sdk.mediation.max.KwaiADRewardManager;
import com.valrera.android.sdk.mediation.max.MaxADFullManager;
import com.valrera.android.sdk.mediation.max.MaxADRewardManager;
import com.valrera.android.sdk.mediation.max.MaxAdID;
import com.valrera.android.sdk.utils.IDT;

public class MediationManger {

    public static void initMediation(Context context) {
        // Privacy flags are set before initializeSdk so the SDK has them from its first request.
        AppLovinPrivacySettings.setHasUserConsent(true, context);
        AppLovinPrivacySettings.setDoNotSell(false, context);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                // Runs asynchronously after init; the country is stored only when the SDK returns
                // a non-empty code.
                if (configuration != null && !TextUtils.isEmpty(configuration.getCountryCode())) {
                    Log.e("xxx", configuration.getCountryCode());
                    IDT.putCountry(configuration.getCountryCode());
                }
            }
        });

        // Throws ClassCastException if the context passed is not an Application.
        BillowSdk.init((Application) context, MaxAdID.getBillowAppId(), false);
        BillowSdk.setCCPA(0);
        BillowSdk.setGDPR(1);
        BillowSdk.setCOPPA(2);
    }

    public static void adPreLoad(Activity activity) {
        MaxADRewardManager.getInstance().loadRewardAd(activity, null);
        MaxADFullManager.getInstance().loadRewardAd(activity, null);
        // The Kwai managers take no activity; they load with what they already hold.
        KwaiADFullManager.getInstance().loadRewardAd();
        KwaiADRewardManager.getInstance().loadRewardAd();
    }

    public static IAdVideoService getReward1Instance() {
        return MaxADRewardManager.getInstance();
    }

    public static IAdVideoService getReward2Instance() {
        return KwaiADRewardManager.getInstance();
    }

    public static IAdVideoService getFullInstance() {
        return MaxADFullManager.getInstance();
    }

    public static IAdVideoService getFull2Instance() {
        return KwaiADFullManager.getInstance();
    }
}
