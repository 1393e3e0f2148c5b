package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;

/**
 * The app's Application: sets the contexts the code reads statically, then starts the services,
 * analytics and the ad SDKs.
 */
public class ValreRaApplication extends Application {
    public static ValreRaApplication mApplication;

    private static final String KEY_FIRST_TIME = "TENJIN_BUBBLE_FIRST_TIME";

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        XSBusi.context = this;
        // TenjinReprotManager counts its first-day impression events from this time.
        if (DataCenter.getLong(KEY_FIRST_TIME, 0) == 0) {
            DataCenter.putLong(KEY_FIRST_TIME, System.currentTimeMillis());
        }
        ServiceManager.init();
        StatisticsHelper.init(this);
        MediationManger.initMediation(this);
    }
}
