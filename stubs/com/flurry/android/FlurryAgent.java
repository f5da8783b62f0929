// Stand-in for the Flurry analytics SDK, which can't be had here: it sends nothing and only logs
// each call, with the members that the launcher calls.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    /**
     * Both arguments are ignored, whereas Flurry's init sets up its agent with the API key.
     */
    public static void init(Context context, String apiKey) {
        Log.d("FlurryAgent", "init (stand-in, nothing sent)");
    }

    public static void onStartSession(Context context) {
        Log.d("FlurryAgent", "onStartSession");
    }

    public static void onEndSession(Context context) {
        Log.d("FlurryAgent", "onEndSession");
    }

    public static void logEvent(String event) {
        Log.d("FlurryAgent", "logEvent " + event);
    }
}
