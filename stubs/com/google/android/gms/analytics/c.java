// Stand-in for the analytics tracker in the form that the launcher calls (static a(Context), then
// a(Application), a(Activity) and c(Activity)); no served package has this form. It sends nothing
// and only logs each call.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

public class c {

    public static c a(Context context) {
        return new c();
    }

    public void a(Application application) {
        Log.d("analytics", "tracking application (stand-in, nothing sent)");
    }

    public void a(Activity activity) {
        Log.d("analytics", "activity start " + activity.getClass().getSimpleName());
    }

    public void c(Activity activity) {
        Log.d("analytics", "activity stop " + activity.getClass().getSimpleName());
    }
}
