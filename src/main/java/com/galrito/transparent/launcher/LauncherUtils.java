/*
 * Holds the static logic behind the home grid, where a page is a list of AppGroup slots and a slot
 * counts as empty when its group is null or has no apps. buildPages makes the first layout from
 * resolved launcher activities, padding every page to cellsPerPage. saveLayout and loadLayout
 * round-trip the pages through one JSON string in SharedPreferences. refreshLayout reconciles the
 * pages with what is installed. The rest are stateless probes, intent builders and animator
 * factories; only startWobble and stopWobble keep state, in the cell's animator field.
 */
package com.galrito.transparent.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;

import com.galrito.transparent.R;
import com.galrito.transparent.system.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers shared by the launcher classes: the page model and its store, device probes, launching,
 * the PIN check, the camera and the animators that the grid, drag and folder code starts.
 */
public class LauncherUtils {

    /**
     * The built-in entries, by the labels that CustomCellView.onClick names, and their icons.
     */
    static final String[] FEATURES = {"Photos", "Battery Saver", "WeMeet"};
    /**
     * FEATURE_ICONS runs parallel to FEATURES by index, and buildPages pairs FEATURES[i] with
     * FEATURE_ICONS[i], so both arrays must change together.
     */
    static final int[] FEATURE_ICONS = {R.drawable.feature_photos, R.drawable.feature_battery_saver,
            R.drawable.feature_wemeet};
    /**
     * Index 0 holds the name of drag action 1, which is why actionName subtracts one; the order
     * follows the DragEvent constants from ACTION_DRAG_STARTED (1) to ACTION_DRAG_EXITED (6).
     */
    static final String[] DRAG_ACTIONS = {"ACTION_DRAG_STARTED", "ACTION_DRAG_LOCATION", "ACTION_DROP",
            "ACTION_DRAG_ENDED", "ACTION_DRAG_ENTERED", "ACTION_DRAG_EXITED"};

    /*
    Pages
     */

    /**
     * One group per launcher activity, then the built-in entries, on pages of cellsPerPage slots.
     * The last page is padded with empty groups.
     */
    public static void buildPages(MainActivity activity, List<ResolveInfo> activities,
                                  ArrayList<ArrayList<AppGroup>> pages) {
        // Positions count across all pages, since each entry gets the number of groups before it;
        // with three launcher activities the built-in entries take positions 3, 4 and 5.
        ArrayList<AppGroup> groups = new ArrayList<AppGroup>();
        for (ResolveInfo info : activities) {
            groups.add(new AppGroup(createEntry(activity.packageManager, info, groups.size())));
        }
        for (int i = 0; i < FEATURES.length; i++) {
            groups.add(new AppGroup(new AppEntry(FEATURES[i], FEATURE_ICONS[i], groups.size())));
        }
        // With 20 groups and, say, 16 cells per page, this makes pages of 16 and 4 groups, and pad
        // fills the second with 12 empty groups. Each subList is copied into its own ArrayList so
        // pad can append to it without inserting into groups.
        for (int i = 0; i < groups.size(); i += MainActivity.cellsPerPage) {
            pages.add(pad(new ArrayList<AppGroup>(
                    groups.subList(i, Math.min(i + MainActivity.cellsPerPage, groups.size())))));
        }
    }

    /**
     * Builds the entry for one resolved activity; position is the caller's global slot number, the
     * system flag comes from the owning application's flags and the background colour comes from
     * averageColor.
     */
    private static AppEntry createEntry(PackageManager packageManager, ResolveInfo info, int position) {
        ActivityInfo activity = info.activityInfo;
        AppEntry app = new AppEntry(activity.packageName, info.loadLabel(packageManager).toString(),
                activity.name, activity.enabled, info.getIconResource(), position);
        app.isSystemApp = (activity.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        app.backgroundColor = averageColor(info.loadIcon(packageManager));
        return app;
    }

    /**
     * The icon drawn, then scaled down to a single pixel.
     */
    private static int averageColor(Drawable icon) {
        // Drawables with no intrinsic size report -1, so each side is clamped to at least 1 pixel,
        // which createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        // Filtered scaling down to 1x1 blends every pixel, so the one pixel left is roughly the
        // icon's average ARGB colour, with transparent areas included.
        return Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0);
    }

    /**
     * Appends empty AppGroups in place until the page has cellsPerPage slots, then returns the
     * same list; a page that already has that many or more is left unchanged.
     */
    private static ArrayList<AppGroup> pad(ArrayList<AppGroup> page) {
        while (page.size() < MainActivity.cellsPerPage) {
            page.add(new AppGroup());
        }
        return page;
    }

    /**
     * Starts a new page with the group and grows the adapter's count to match.
     */
    public static void appendPage(PagePagerAdapter adapter, ArrayList<ArrayList<AppGroup>> pages, AppGroup group) {
        // The new page holds the group in slot 0 and empty groups after it, and pageCount is
        // raised before notifyDataSetChanged makes the pager read the adapter again.
        pages.add(pad(new ArrayList<AppGroup>(Collections.singletonList(group))));
        adapter.pageCount++;
        adapter.notifyDataSetChanged();
    }

    /**
     * The layout is kept as JSON in the app's own preferences file "layout".
     */
    public static void saveLayout(Application application, ArrayList<ArrayList<AppGroup>> pages) {
        try {
            // The layout is an array of pages, each page an array of slots, each slot an object
            // with a title and an apps array; loadLayout reads exactly these keys, so a key added
            // here must be read there too.
            JSONArray json = new JSONArray();
            for (ArrayList<AppGroup> page : pages) {
                JSONArray slots = new JSONArray();
                for (AppGroup group : page) {
                    JSONArray apps = new JSONArray();
                    for (AppEntry app : group.apps) {
                        apps.put(new JSONObject().put("label", app.label).put("packageName", app.packageName)
                                .put("className", app.className).put("iconUri", app.iconUri)
                                .put("position", app.position).put("enabled", app.enabled)
                                .put("builtIn", app.builtIn).put("isSystemApp", app.isSystemApp)
                                .put("backgroundColor", app.backgroundColor));
                    }
                    // JSONObject.put with a null value removes the key, so an untitled group is
                    // stored without a title.
                    slots.put(new JSONObject().put("title", group.title).put("apps", apps));
                }
                json.put(slots);
            }
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the new string, so a loadLayout in the same process sees it.
            application.getSharedPreferences("layout", Context.MODE_PRIVATE).edit()
                    .putString("pages", json.toString()).apply();
        } catch (JSONException e) {
            // Nothing is written when this is reached, so the layout saved before stays in place.
            ErrorLogger.log(e);
        }
    }

    /**
     * Returns null when no layout was saved.
     */
    public static ArrayList<ArrayList<AppGroup>> loadLayout(Application application) {
        String saved = application.getSharedPreferences("layout", Context.MODE_PRIVATE).getString("pages", null);
        if (saved == null) {
            return null;
        }
        try {
            JSONArray json = new JSONArray(saved);
            ArrayList<ArrayList<AppGroup>> pages = new ArrayList<ArrayList<AppGroup>>();
            // Loaded pages keep the slot count they were saved with, because pad is not applied
            // here.
            for (int p = 0; p < json.length(); p++) {
                JSONArray slots = json.getJSONArray(p);
                ArrayList<AppGroup> page = new ArrayList<AppGroup>();
                for (int i = 0; i < slots.length(); i++) {
                    AppGroup group = new AppGroup();
                    // An absent title comes back as null through the fallback, which matches how
                    // saveLayout drops a null title.
                    group.title = slots.getJSONObject(i).optString("title", null);
                    JSONArray apps = slots.getJSONObject(i).getJSONArray("apps");
                    for (int a = 0; a < apps.length(); a++) {
                        JSONObject entry = apps.getJSONObject(a);
                        // The icon resource is not stored, so every loaded entry gets 0 for it.
                        // Required keys are read with get methods, so one missing key makes the
                        // whole load throw and return null.
                        AppEntry app = new AppEntry(entry.getString("packageName"), entry.getString("label"),
                                entry.getString("className"), entry.getBoolean("enabled"), 0, entry.getInt("position"));
                        app.iconUri = entry.getString("iconUri");
                        app.builtIn = entry.getBoolean("builtIn");
                        app.isSystemApp = entry.getBoolean("isSystemApp");
                        app.backgroundColor = entry.getInt("backgroundColor");
                        group.apps.add(app);
                    }
                    page.add(group);
                }
                pages.add(page);
            }
            return pages;
        } catch (JSONException e) {
            // A malformed or incomplete layout is treated like no saved layout: it is logged and
            // null is returned.
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Brings the pages in step with the launcher activities: the entries of apps that are gone are
     * removed (built-in ones stay) and a group left empty goes to the end of its page, as in
     * mergeCells. Each app that is on no page goes into the first empty slot, or on a new page. The
     * pager follows through refreshPages.
     */
    public static void refreshLayout(MainActivity activity, PackageManager packageManager,
                                     ArrayList<ArrayList<AppGroup>> pages) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each activity is keyed as package/class, for example
        // com.example.mail/com.example.mail.Main, and entries on the pages are keyed the same way
        // for comparison.
        List<ResolveInfo> installed = packageManager.queryIntentActivities(mainIntent, 0);

        Set<String> installedNames = new HashSet<String>();
        for (ResolveInfo info : installed) {
            installedNames.add(info.activityInfo.packageName + "/" + info.activityInfo.name);
        }
        Set<String> placedNames = new HashSet<String>();
        for (ArrayList<AppGroup> page : pages) {
            // Groups are walked over a copy of the page because an emptied group is moved to the
            // end of the live page during the loop; the move keeps the number of slots the same.
            for (AppGroup group : new ArrayList<AppGroup>(page)) {
                for (Iterator<AppEntry> apps = group.apps.iterator(); apps.hasNext(); ) {
                    AppEntry app = apps.next();
                    String name = app.packageName + "/" + app.className;
                    // Built-in entries count as placed whatever their package and class, so they
                    // are never removed.
                    if (app.builtIn || installedNames.contains(name)) {
                        placedNames.add(name);
                    } else {
                        apps.remove();
                        // The move happens right after a group's last app goes, so every later
                        // slot on that page shifts one place earlier.
                        if (group.apps.isEmpty()) {
                            page.remove(group);
                            page.add(group);
                        }
                    }
                }
            }
        }
        // An installed activity that is on no page goes to the first empty slot, scanning from
        // page 0, or onto a new padded page when every page is full.
        for (ResolveInfo info : installed) {
            if (!placedNames.contains(info.activityInfo.packageName + "/" + info.activityInfo.name)) {
                int page = 0;
                while (page < pages.size() && findEmptySlot(pages.get(page)) == -1) {
                    page++;
                }
                if (page == pages.size()) {
                    pages.add(pad(new ArrayList<AppGroup>()));
                }
                int slot = findEmptySlot(pages.get(page));
                // The new entry's position is its global slot number; with 16 cells per page, slot
                // 3 of page 2 gives 2 * 16 + 3 = 35.
                pages.get(page).set(slot, new AppGroup(
                        createEntry(packageManager, info, page * MainActivity.cellsPerPage + slot)));
            }
        }
        activity.refreshPages();
    }

    /**
     * A page counts as empty when every slot is null or has no apps, so a page with no slots at
     * all is empty too.
     */
    public static boolean isPageEmpty(ArrayList<AppGroup> page) {
        for (AppGroup group : page) {
            if (!isEmptyCell(group)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first slot with no app, or -1 when the page is full.
     */
    public static int findEmptySlot(ArrayList<AppGroup> page) {
        // The scan goes from the first slot on, so new apps fill the earliest gap first.
        for (int i = 0; i < page.size(); i++) {
            if (isEmptyCell(page.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isEmptyCell(AppGroup cell) {
        return cell == null || cell.apps.size() == 0;
    }

    /*
    Device
     */

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean hasCamera(PackageManager packageManager) {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean hasFrontCamera(PackageManager packageManager) {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Takes the size of the first cell laid out, saves it where loadSettings reads it back and
     * resets the merge zones, which the controller computed while the size was still unknown.
     */
    public static void updateCellSize(MainActivity activity, DragController dragController, CustomCellView cell) {
        // cellWidth and cellHeight are static on MainActivity, so every cell and the drag
        // controller share the size of whichever cell is passed in.
        MainActivity.cellWidth = cell.getWidth();
        MainActivity.cellHeight = cell.getHeight();
        activity.prefs.edit().putInt(activity.keyCellWidth, MainActivity.cellWidth)
                .putInt(activity.keyCellHeight, MainActivity.cellHeight).apply();
        // Each merge zone is the middle half of a cell; a 200-pixel width gives 50 to 150,
        // truncated to int.
        dragController.horizontalZone.set((int) (MainActivity.cellWidth * 0.25), (int) (MainActivity.cellWidth * 0.75));
        dragController.verticalZone.set((int) (MainActivity.cellHeight * 0.25), (int) (MainActivity.cellHeight * 0.75));
    }

    /**
     * Returns {level in percent, status} from the sticky battery broadcast; without one the level
     * is -1 and the status unknown.
     */
    public static int[] getBatteryLevelAndStatus(Context context) {
        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent,
        // and nothing stays registered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            battery = new Intent();
        }
        // Integer division turns level 150 on scale 200 into 75. With no broadcast both extras
        // take their defaults, so -1 * 100 / 100 gives -1.
        return new int[]{battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
                battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)};
    }

    /**
     * Opens the rear camera, else the front one; null when none opens.
     */
    public static Camera openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The outer loop sets the preference: every rear camera is tried before any front one,
        // lowest id first. A camera that throws on open is logged and the search goes on.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    try {
                        return Camera.open(i);
                    } catch (RuntimeException e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }
        return null;
    }

    public static void vibrate(Context context, long durationMs) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(durationMs);
    }

    /*
    Launching
     */

    static Map<String, Intent> featureIntents() {
        // A new map is built on each call, keyed by the FEATURES labels.
        Map<String, Intent> features = new HashMap<String, Intent>();
        features.put(FEATURES[0], new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        features.put(FEATURES[1], new Intent(Intent.ACTION_MAIN).setPackage("com.example.powersaver"));
        features.put(FEATURES[2], new Intent(Intent.ACTION_MAIN).setPackage("com.example.meetup"));
        return features;
    }

    /**
     * Returns a copy of the intent that opens the built-in entry, or null for an unknown label.
     */
    public static Intent createIntentForFeature(Context context, Map<String, Intent> featureProvider, String label) {
        Intent intent = featureProvider.get(label);
        // Returning a copy lets the caller add flags or extras without changing the provider's
        // intent.
        return intent == null ? null : new Intent(intent);
    }

    /**
     * The call item opens the dialer; the camera item turns the torch on or off where there is a
     * flash.
     */
    public static void launchQuickAction(MainActivity activity, View item) {
        // Any other item id does nothing. The camera item does nothing without a flash; otherwise
        // it flips the cameraView's current flashOn state.
        switch (item.getId()) {
            case R.id.strip_call:
                activity.startActivity(new Intent(Intent.ACTION_DIAL));
                break;
            case R.id.strip_camera:
                if (activity.flashSupported) {
                    activity.cameraView.setFlash(!activity.cameraView.flashOn);
                }
                break;
        }
    }

    /**
     * The store app's page, or the web store's page when no store app is there.
     */
    public static void openMarketPage(Context context, String packageName) {
        try {
            // A market: URI opens only where a store app handles it; otherwise
            // ActivityNotFoundException falls back to the web store address.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void showInterstitialAd(MainActivity activity) {
        // Shows the current interstitial, then starts loading another one for the next call.
        activity.startAppAd.showAd();
        activity.startAppAd.loadAd();
    }

    public static boolean checkPassword(SharedPreferences prefs, CharSequence typed) {
        // This is an exact string comparison with the value ChangePasswordActivity stores, so
        // leading zeros matter: "0123" and "123" differ.
        return prefs.getString("passValue", "0").equals(typed.toString());
    }

    /*
    Animation
     */

    public static String actionName(int action) {
        // Actions outside 1 to 6 get a generic name, so 3 gives ACTION_DROP and 7 gives ACTION_7.
        return action >= 1 && action <= DRAG_ACTIONS.length ? DRAG_ACTIONS[action - 1] : "ACTION_" + action;
    }

    /**
     * The drop point's offset from the view's place on screen.
     */
    public static int[] computeOffsetOnScreen(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The coordinates are truncated to int before subtracting, so a drop at (130.7, 410.2)
        // over a view at (100, 400) gives (30, 10).
        return new int[]{(int) x - location[0], (int) y - location[1]};
    }

    /**
     * Sets the duration and start delay and returns the same animator with its own type, so the
     * result can be returned or chained directly.
     */
    private static <T extends Animator> T timed(T animator, long durationMs, long delayMs) {
        animator.setDuration(durationMs);
        animator.setStartDelay(delayMs);
        return animator;
    }

    private static ObjectAnimator animate(View view, PropertyValuesHolder... values) {
        return ObjectAnimator.ofPropertyValuesHolder(view, values);
    }

    public static ObjectAnimator createScaleAnimator(View view, float from, float to, long durationMs) {
        // Both axes use the same from/to pair, so the scale stays uniform.
        return animate(view, PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to)).setDuration(durationMs);
    }

    public static Animator createScaleXYAnimator(View view, long durationMs, long delayMs, float from, float to) {
        // The duration set by createScaleAnimator is set again by timed, which also adds the start
        // delay.
        return timed(createScaleAnimator(view, from, to, durationMs), durationMs, delayMs);
    }

    public static Animator createTranslateAnimator(View view, long durationMs, long delayMs,
                                                   float fromX, float toX, float fromY, float toY) {
        return timed(animate(view, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, fromX, toX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY, toY)), durationMs, delayMs);
    }

    public static Animator createTranslateToAnimator(View view, long durationMs, long delayMs, float x, float y) {
        // With one value per property the animator starts from the view's translation at start
        // time, so the view moves to x, y from wherever it is.
        return timed(animate(view, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, x),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y)), durationMs, delayMs);
    }

    public static AnimatorSet createTranslateScaleAnimator(View view, long durationMs, long delayMs,
                                                           float fromX, float toX, float fromY, float toY,
                                                           float fromScale, float toScale) {
        AnimatorSet set = new AnimatorSet();
        // Both children get the same duration and delay, so translation and scale begin and end
        // together.
        set.playTogether(createTranslateAnimator(view, durationMs, delayMs, fromX, toX, fromY, toY),
                createScaleXYAnimator(view, durationMs, delayMs, fromScale, toScale));
        return set;
    }

    public static AnimatorSet createTranslateUniformScaleAnimator(View view, long durationMs, long delayMs,
                                                                  float x, float y, float scale) {
        AnimatorSet set = new AnimatorSet();
        // Translation and scale both go to absolute targets, starting from the view's current
        // values.
        set.playTogether(createTranslateToAnimator(view, durationMs, delayMs, x, y),
                timed(animate(view, PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, scale)), durationMs, delayMs));
        return set;
    }

    public static Animator createFadeAnimator(View view, long durationMs, long delayMs, float fromAlpha, float toAlpha) {
        return timed(ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha), durationMs, delayMs);
    }

    /**
     * The cell rocks back and forth on its animator field until stopWobble.
     */
    public static void startWobble(CustomCellView cell) {
        // The null check makes a second call do nothing while the cell already wobbles. Each 120
        // ms leg swings between -2 and 2 degrees, reversing without end.
        if (cell.animator == null) {
            cell.animator = ObjectAnimator.ofFloat(cell, View.ROTATION, -2f, 2f);
            cell.animator.setDuration(120);
            cell.animator.setRepeatMode(ValueAnimator.REVERSE);
            cell.animator.setRepeatCount(ValueAnimator.INFINITE);
            cell.animator.start();
        }
    }

    public static void stopWobble(CustomCellView cell) {
        if (cell.animator != null) {
            cell.animator.cancel();
            cell.animator = null;
        }
        // Rotation is reset even when no animator was running, because cancel leaves the cell at
        // whatever angle it had reached.
        cell.setRotation(0);
    }
}
