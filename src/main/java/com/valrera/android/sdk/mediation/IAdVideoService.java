/*
 * Contract for each ad source: preload, show with a listener, drop a pending show, and report its
 * eCPM and type label.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public interface IAdVideoService {
    public void preLoad();

    public void showVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner listner);

    public void clearPlay();

    public double getEcpm();

    public String getVideoType();
}
