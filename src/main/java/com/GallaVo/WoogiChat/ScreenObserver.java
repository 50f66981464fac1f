/*
 * Registers a runtime broadcast receiver on the given context for screen-on and screen-off, and
 * forwards each broadcast to the listener's matching method. Each call to requestScreenStateUpdate
 * registers a separate receiver.
 */
package com.GallaVo.WoogiChat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen goes on or off.
 */
public class ScreenObserver {

    public interface ScreenStateListener {
        void onScreenOn();
        void onScreenOff();
    }

    private final Context mContext;

    public ScreenObserver(Context context) {
        mContext = context;
    }

    public void requestScreenStateUpdate(final ScreenStateListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered at runtime like this one,
        // not receivers declared in the manifest.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    listener.onScreenOff();
                }
            }
        }, filter);
    }
}
