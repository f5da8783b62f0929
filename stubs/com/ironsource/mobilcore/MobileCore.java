// Stand-in for the MobileCore ad SDK, which can't be had here: it shows no interstitial, so it
// never calls back, and only logs each call.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {

    public enum LOG_TYPE {
        PRODUCTION
    }

    public enum AD_UNITS {
        INTERSTITIAL
    }

    /**
     * Ignores the hash, log type and ad units, which the SDK uses to set up.
     */
    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
        Log.d("MobileCore", "init (stand-in, no ads)");
    }

    public static void showInterstitial(Activity activity, CallbackResponse callback) {
        Log.d("MobileCore", "showInterstitial (stand-in, no ad shown)");
    }
}
