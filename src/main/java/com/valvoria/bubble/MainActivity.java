package com.valvoria.bubble;

import android.app.Activity;
import android.os.Bundle;

import com.valrera.android.sdk.mediation.AdVideoHelper;

/**
 * Launcher: the game runs in this activity, which hands it to the SDK as the activity that shows
 * ads.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdVideoHelper.getInstance().onGameStart(this);
    }
}
