package com.valvoria.bubble;

import static org.junit.Assert.assertTrue;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void startSetsUpStorageServicesAnalyticsAndAds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ValreRaApplication);
        // init config from the server, country from AppLovin, first start time for Tenjin
        assertTrue(XSBusiSdk.isBidding());
        waitFor(() -> "1".equals(IDT.getCountry()));
        assertTrue(DataCenter.getLong("TENJIN_BUBBLE_FIRST_TIME", 0) > 0);
        // the launcher preloads the four ad slots, each filled with the stand-in's price
        waitFor(() -> MediationManger.getReward1Instance().getEcpm() > 0 && MediationManger.getFullInstance().getEcpm() > 0
                && MediationManger.getReward2Instance().getEcpm() > 0 && MediationManger.getFull2Instance().getEcpm() > 0);
    }
}
