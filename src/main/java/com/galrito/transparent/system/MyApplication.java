/*
 * A single mutable field on the Application object. It is null before MainActivity sets it and
 * after MainActivity clears it, so a reader must expect null.
 */
package com.galrito.transparent.system;

import android.app.Application;

import com.galrito.transparent.launcher.MainActivity;

/**
 * Holds the running MainActivity, so that ScreenReceiver can reach it. MainActivity sets itself in
 * onCreate and clears it in onDestroy.
 */
public class MyApplication extends Application {

    private MainActivity mainActivity;

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }
}
