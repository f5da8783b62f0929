// Stand-in for the StartApp interstitial ad, which can't be had here: it shows no ad and only logs
// each call.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    /**
     * Drops the context, which the SDK's ad keeps for loading.
     */
    public StartAppAd(Context context) {
    }

    public void showAd() {
        Log.d("StartAppAd", "showAd (stand-in, no ad shown)");
    }

    public void loadAd() {
        Log.d("StartAppAd", "loadAd");
    }

    public void onResume() {
        Log.d("StartAppAd", "onResume");
    }

    public void onPause() {
        Log.d("StartAppAd", "onPause");
    }
}
