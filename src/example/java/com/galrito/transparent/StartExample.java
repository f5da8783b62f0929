/*
 * Runs MainActivity end to end under Robolectric with native graphics, so its launcher grid can be
 * seen without a device. The shadow package manager is filled before the activity is built,
 * because the activity queries launcher activities and device features as it starts. The main
 * looper is then pumped until the layout settles. After that, the decor view is walked page by
 * page and finally rendered to a PNG. collectTexts is the only helper, and it only reads the view
 * tree.
 */
package com.galrito.transparent;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrito.transparent.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The start: Robolectric plays the host's part. It registers the launcher activities of a few
 * other apps, gives the device telephony and a camera, and starts MainActivity as Android would.
 * Then it prints each page's cell labels as the activity shows them and draws the window into
 * target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        String[][] apps = {{"com.example.mail", "Mail"}, {"com.example.maps", "Maps"},
                {"com.example.music", "Music"}, {"com.example.notes", "Notes"}};
        for (String[] app : apps) {
            // Each app gets one activity named after its package plus ".Main", for example
            // com.example.mail/com.example.mail.Main, and nonLocalizedLabel is the label that
            // loadLabel returns for it.
            ComponentName component = new ComponentName(app[0], app[0] + ".Main");
            packages.addActivityIfNotPresent(component).nonLocalizedLabel = app[1];
            // Without the MAIN/LAUNCHER filter the activity would not come back from the launcher
            // query in refreshLayout and would get no cell.
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(component, launcher);
        }
        packages.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);

        // visible() attaches the window so the decor view is laid out, and its laid-out size feeds
        // createBitmap below, which refuses a zero width or height.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // The layout refresh runs on a thread of its own; then the pager redraws on the UI thread.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 100 ms give the background refresh up to about two seconds, and
            // each idle runs whatever it has posted to the main looper by then.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        for (int page = 0; page < activity.pages.size(); page++) {
            StringBuilder labels = new StringBuilder("page " + page + ":");
            // Pages are found by their tag, the boxed page index, so a page the pager has not
            // created yet gives null and prints only its heading.
            View pageView = root.findViewWithTag(page);
            if (pageView != null) {
                ArrayList<View> texts = new ArrayList<View>();
                collectTexts(pageView, texts);
                for (View text : texts) {
                    labels.append(" [").append(((TextView) text).getText()).append("]");
                }
            }
            System.out.println(labels);
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's own laid-out size, and the target directory must
        // already exist or the FileOutputStream throws.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            // The quality argument has no effect for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the window: target/launcher.png");
    }

    private static void collectTexts(View view, ArrayList<View> texts) {
        // Only visible TextViews with id text count as labels, and a match is not searched
        // further; other views are descended into only when they are ViewGroups.
        if (view instanceof TextView && view.getId() == R.id.text && view.getVisibility() == View.VISIBLE) {
            texts.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
