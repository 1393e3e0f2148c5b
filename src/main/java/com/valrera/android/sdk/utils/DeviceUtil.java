package com.valrera.android.sdk.utils;

import android.os.Build;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valvoria.bubble.BuildConfig;

import java.util.UUID;

/**
 * Facts about the device and the app, for analytics parameters.
 */
public class DeviceUtil {
    private static final String KEY_UUID = "DEVICE_UUID";

    /**
     * Made on first use and then kept, so it stays the same across starts.
     */
    public static String getUUID() {
        String uuid = DataCenter.getString(KEY_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            DataCenter.putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }
}
