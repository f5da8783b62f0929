/*
 * Reacts only to ACTION_SCREEN_OFF and ignores every other action. It reaches the activity through
 * the application context cast to MyApplication, so the app must run with that Application class.
 */
package com.galrito.transparent.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity for the screen going on and off. When it goes off, the lock is
 * enforced on the running MainActivity.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            ((MyApplication) context.getApplicationContext()).getMainActivity().enforceLockScreen();
        }
    }
}
