/*
 * Checks what the launcher starts when cells, the call strip item, menu items and remove buttons
 * are tapped, and what it falls back to when no activity handles an intent. With checkActivities
 * on, Robolectric throws ActivityNotFoundException for unresolved intents, so handle() decides
 * which fallbacks resolve. Interstitials are counted from log messages, and failures are read from
 * the ErrorLogger tag.
 */
package com.galrito.transparent.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.DragEvent;
import android.view.Menu;
import android.view.View;

import com.galrito.transparent.R;
import com.galrito.transparent.system.PrefsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LaunchingTest extends LauncherTest {

    static final String STORE = "http://play.google.com/store/apps/details?id=";

    int adsShown() {
        int shown = 0;
        // Only messages beginning with showAd count, one for each interstitial shown.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartAppAd")) {
            shown += item.msg.startsWith("showAd") ? 1 : 0;
        }
        return shown;
    }

    /**
     * Registers an activity of another app that handles the filter, and makes unhandled intents
     * fail as on a device.
     */
    void handle(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(component);
        // Implicit intents started as activities resolve only to filters with CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(component, filter);
        // From now on, an intent that nothing handles throws ActivityNotFoundException instead of
        // being recorded.
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void tappingAnAppStartsItOutsideEditMode() {
        addApps(1);
        start();
        cell(0, 0).performClick();
        // Slot 0 holds App 0, since the only installed app sorts first.
        assertEquals(new ComponentName("com.example.app00", "com.example.app00.Main"), nextStarted().getComponent());

        // A long press and one back press leave edit mode on, and there a tap starts nothing.
        cell(0, 1).performLongClick();
        activity.onBackPressed();
        cell(0, 0).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void tappingABuiltInEntryOpensItsFeature() {
        start();
        // With no apps installed, slot 0 is the launcher's own entry and slot 1 is the first
        // built-in entry, which views images.
        cell(0, 1).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, intent.getData());
    }

    @Test
    public void builtInEntriesFallBackWhenTheirAppIsMissing() throws Exception {
        start();
        IntentFilter images = new IntentFilter(Intent.ACTION_GET_CONTENT);
        images.addDataType("image/*");
        // Only these two handlers resolve: the gallery takes the image-content fallback and the
        // browser takes the http store pages.
        handle("com.example.gallery", images);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        handle("com.example.browser", web);

        cell(0, 1).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
        assertEquals("image/*", intent.getType());
        // The next two built-in entries lack their apps and fall back to their store pages,
        // showing no interstitial.
        cell(0, 2).performClick();
        assertEquals(Uri.parse(STORE + "com.example.powersaver"), nextStarted().getData());
        cell(0, 3).performClick();
        assertEquals(Uri.parse(STORE + "com.example.meetup"), nextStarted().getData());
        assertEquals(0, adsShown());
    }

    @Test
    public void withNothingToOpenThemBuiltInEntriesShowTheInterstitialOrAToast() {
        start();
        shadowOf(app).checkActivities(true);
        // Nothing resolves here: the first built-in entry shows the interstitial and the second
        // shows a toast.
        cell(0, 1).performClick();
        assertEquals(1, adsShown());
        cell(0, 2).performClick();
        assertEquals("Unable to open google play application", ShadowToast.getTextOfLatestToast());
        // an entry that the feature provider doesn't know gives no intent
        activity.featureProvider.remove("WeMeet");
        // The third entry then shows the interstitial and starts nothing.
        cell(0, 3).performClick();
        assertEquals(2, adsShown());
        assertNull(nextStarted());
    }

    @Test
    public void appWhoseActivityIsGoneIsLoggedAndTheLauncherStaysUp() {
        ComponentName gone = addApp("com.example.gone", "Gone");
        start();
        // The activity goes away after the layout was built, so the tap launches a component that
        // no longer resolves.
        packages.removeActivity(gone);
        shadowOf(app).checkActivities(true);
        cell(0, 0).performClick();
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("ErrorLogger").get(0);
        assertEquals(ActivityNotFoundException.class, logged.throwable.getClass());
        // The failure is logged, the interstitial is shown and the activity keeps running.
        assertEquals(1, adsShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stripCallItemOpensTheDialer() {
        packages.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        start();
        activity.findViewById(R.id.strip_call).performClick();
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
    }

    @Test
    public void optionsMenuOpensPreferencesWallpaperRateAndSettings() {
        start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu has four items: preferences, the wallpaper chooser, rating and system
        // settings.
        assertEquals(4, menu.size());
        menu.performIdentifierAction(R.id.action_prefernces, 0);
        assertEquals(PrefsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The wallpaper item wraps ACTION_SET_WALLPAPER in a chooser.
        menu.performIdentifierAction(R.id.action_wallpaper, 0);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Before checkActivities is on, the market URI is recorded without being resolved.
        menu.performIdentifierAction(R.id.app_rate, 0);
        assertEquals(Uri.parse("market://details?id=com.galrito.transparent"), nextStarted().getData());
        menu.performIdentifierAction(R.id.action_Settings, 0);
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());

        // Once only http has a handler, the market URI fails and rating falls back to the web
        // store page.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        handle("com.example.browser", web);
        menu.performIdentifierAction(R.id.app_rate, 0);
        assertEquals(Uri.parse(STORE + "com.galrito.transparent"), nextStarted().getData());
    }

    @Test
    public void deleteButtonUninstallsAnAppAndSparesSystemApps() {
        addApps(1);
        addApp("com.example.system", "System");
        packages.getInternalMutablePackageInfo("com.example.system").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        start();
        // Starting a drag on slot 2 shows the remove buttons; the system app in slot 1 gets none.
        cell(0, 2).performLongClick();
        drag(DragEvent.ACTION_DRAG_STARTED, cell(0, 2), 1, 1);
        assertEquals(View.GONE, cell(0, 1).removeButton.getVisibility());
        assertEquals(View.VISIBLE, cell(0, 0).removeButton.getVisibility());
        cell(0, 0).removeButton.performClick();
        // The uninstall request names the app's package in a package: URI.
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals(Uri.parse("package:com.example.app00"), intent.getData());
        // an app in a folder opened in edit mode
        activity.onBackPressed();
        ((CustomCellView) openFolder().gridView.getChildAt(0)).removeButton.performClick();
        assertEquals(Uri.parse("package:com.example.app00"), nextStarted().getData());
    }

    @Test
    public void everyFiftiethResumeShowsTheInterstitial() {
        start();
        // start() was resume 1, so the loop brings the count to 49 with no ad, and the 50th resume
        // shows one.
        for (int resume = 2; resume < 50; resume++) {
            controller.pause().resume();
        }
        assertEquals(0, adsShown());
        controller.pause().resume();
        assertEquals(1, adsShown());
    }
}
