/*
 * Keeps one shared helper that remembers the game's main activity, starts ad preloading when the
 * game begins, and keeps eCPM statistics in DataCenter. Each played video's eCPM feeds two running
 * means, one for all time and one for the current day. The daily pair is cleared when the stored
 * day string differs from today's, using the time service's clock. Counts and averages sit under
 * fixed keys, so they outlast the process.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.TimeService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdVideoHelper {

    public static final String REWARD_VIDEO = "reward_video";
    public static final String REWARD_VIDEO2 = "reward_video2";
    public static final String FULL_VIDEO = "full_video";
    public static final String FULL_VIDEO2 = "full_video2";
    public static final String FAKE_FULL = "fakefull";
    public static final String INTERSTITIAL = "interstitial";
    private static AdVideoHelper adVideoHelper;


    /**
     * Static but assigned through the instance in onGameStart, so it stays null until that has
     * run; the weak reference does not keep the activity alive.
     */
    public static WeakReference<Activity> mainActivity;

    public static synchronized AdVideoHelper getInstance() {
        if (adVideoHelper == null)
            adVideoHelper = new AdVideoHelper();
        return adVideoHelper;
    }


    public void onGameStart(Activity activity) {
        this.mainActivity = new WeakReference<>(activity);
        MediationManger.adPreLoad(activity);
    }

    public void onSplashReady(Activity activity) {
    }


    private static final String KEY_ECPM_COUNT = "ECPM_COUNT";
    private static final String KEY_ECPM_AVG = "ECPM_AVG";
    private static final String KEY_DAILY_ECPM_COUNT = "ECPM_DAILY_COUNT";
    private static final String KEY_DAILY_ECPM_AVG = "ECPM_DAILY_AVG";
    private static final String KEY_DAILY_DATE = "ECPM_DAILY_DATE";

    /**
     * Two-digit-year day string used only to compare the stored day with today.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    public synchronized void onVideoPlay(double cpm) {
        addNewECPM((float) cpm);
        addDailyECPM((float) cpm);
    }

    /**
     * Incremental mean: with a stored average of 2.0 over 3 videos, a new 4.0 gives count 4 and
     * (2.0*3+4.0)/4 = 2.5. Zero or negative values leave both keys unchanged.
     */
    private void addNewECPM(float newECPM) {
        int count = DataCenter.getInt(KEY_ECPM_COUNT, 0);
        float ecpm = DataCenter.getFloat(KEY_ECPM_AVG, 0);
        if (newECPM > 0) {
            count += 1;
            DataCenter.putInt(KEY_ECPM_COUNT, count);
            DataCenter.putFloat(KEY_ECPM_AVG, (ecpm * (count - 1) + newECPM) / count);
        }
    }

    private void addDailyECPM(float newECPM) {
        // Runs before the reads so the first value of a new day starts from count 0 and average 0.
        checkDailyData();
        int count = DataCenter.getInt(KEY_DAILY_ECPM_COUNT, 0);
        float ecpm = DataCenter.getFloat(KEY_DAILY_ECPM_AVG, 0);
        if (newECPM > 0) {
            count += 1;
            DataCenter.putInt(KEY_DAILY_ECPM_COUNT, count);
            DataCenter.putFloat(KEY_DAILY_ECPM_AVG, (ecpm * (count - 1) + newECPM) / count);
            // The day is stored only when a positive value is recorded, so until then every call
            // clears the daily pair again.
            DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
        }
    }

    private synchronized void checkDailyData() {
        String key = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        // Null when no day was ever stored, which never equals today's string and so triggers a
        // reset.
        String yesdayKey = DataCenter.getString(KEY_DAILY_DATE, null);
        if (!key.equals(yesdayKey)) {
            DataCenter.remove(KEY_DAILY_ECPM_COUNT);
            DataCenter.remove(KEY_DAILY_ECPM_AVG);
        }
    }

    /**
     * All-time number of videos with a positive eCPM; the daily count is not read here.
     */
    public int getVideoCount() {
        return DataCenter.getInt(KEY_ECPM_COUNT, 0);
    }
}
