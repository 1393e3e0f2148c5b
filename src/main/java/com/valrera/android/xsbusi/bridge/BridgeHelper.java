package com.valrera.android.xsbusi.bridge;

import com.unity3d.player.UnityPlayer;

/**
 * Hands each SDK callback to the game: the event name is the method of the game's "XSSdk" object,
 * the JSON its message.
 */
public class BridgeHelper {
    private static final String GAME_OBJECT = "XSSdk";
    private static final BridgeHelper bridge = new BridgeHelper();

    public static BridgeHelper getBridge() {
        return bridge;
    }

    public void XSSdkCallback(String event, String json) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, event, json);
    }
}
