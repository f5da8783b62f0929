/*
 * Base for the launcher tests under Robolectric: it registers launcher activities in the shadow
 * package manager, builds MainActivity through its lifecycle and drives it with drag events and
 * time. The tests rely on real threads and the paused main looper together. For that reason settle
 * waits for MainActivity's background tasks and then runs what they post, and pass advances the
 * wall clock and the looper by the same amount.
 */
package com.galrito.transparent.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/**
 * Starts MainActivity as the host does, with launcher activities of other apps registered, and
 * drives it the way a user and the framework do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTest {
    Application app = RuntimeEnvironment.getApplication();
    ShadowPackageManager packages = shadowOf(app.getPackageManager());
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetStatics() {
        // the launcher keeps its state in statics, which outlive each test's activity
        MainActivity.needsRefresh = MainActivity.isDragging = MainActivity.keepPage = MainActivity.transparent = false;
        MainActivity.cellWidth = MainActivity.cellHeight = 0;
        DragController.dragEnabled = true;
        MainActivity.overlayAlpha = 0;
        // Camera info is cleared so that no earlier test's camera remains.
        ShadowCamera.clearCameraInfo();
    }

    /**
     * The package manager lists launcher activities by package name: App 0, App 1, ... keep their
     * order, and the app's own launcher follows them.
     */
    void addApps(int count) {
        for (int i = 0; i < count; i++) {
            // Two-digit padding keeps package names in numeric order up to app99, so App 0, App 1
            // and onward fill the slots in sequence.
            addApp(String.format("com.example.app%02d", i), "App " + i);
        }
    }

    ComponentName addApp(String packageName, String label) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // This label is what label() later reads back through the app entries.
        packages.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // An ACTION_MAIN filter with CATEGORY_LAUNCHER makes the activity one that the launcher
        // lists.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, launcher);
        return component;
    }

    MainActivity start() {
        // setup runs create, start and resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /**
     * Lets the background layout refresh finish, the UI thread run what it posted and the icons
     * load.
     */
    void settle() {
        // The first sleep gives the refresh time to start. Then it polls every 25 ms, for at most
        // 200 rounds or about five seconds, while a background task runs.
        sleep(100);
        for (int i = 0; i < 200 && refreshing(); i++) {
            sleep(25);
        }
        // Three rounds of idling the main looper and sleeping run what the background threads
        // post, including icon loads that post in turn.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
    }

    /**
     * Whether a thread still runs one of MainActivity's background tasks.
     */
    static boolean refreshing() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A frame of a nested or anonymous class of MainActivity, whose names carry a "$",
                // on any thread's stack counts as a running task.
                if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets time pass for the drag timers, which read the wall clock, and for animations.
     */
    void pass(long millis) {
        sleep(millis);
        // idleFor runs the looper tasks due within the same span, so animations and posted delays
        // keep pace with the wall-clock timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The exception becomes unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    CustomCellView cell(int page, int slot) {
        // The views are indexed by page, then slot, as in activity.pages.
        return activity.cellGridManager.cells.get(page).get(slot);
    }

    /**
     * Merges the app in slot 1 into slot 0 and taps the folder open.
     */
    CustomFolderView openFolder() {
        activity.cellGridManager.mergeCells(cell(0, 1), cell(0, 0));
        // The merge changes only the model; resetAllCells redraws the cells so that slot 0 shows a
        // folder to tap.
        activity.cellGridManager.resetAllCells();
        cell(0, 0).performClick();
        pass(700);
        return activity.dragController.folderView;
    }

    String label(int page, int slot) {
        // For a folder this gives its first app's label.
        return LauncherUtils.isEmptyCell(activity.pages.get(page).get(slot)) ? null
                : activity.pages.get(page).get(slot).apps.get(0).label;
    }

    /**
     * Sends a drag event to the window, as the framework does, at the point (x, y) of the view.
     */
    boolean drag(int action, View view, float x, float y) {
        int[] origin = new int[2];
        // The point is local to the view and becomes window coordinates once its location in the
        // window is added.
        view.getLocationInWindow(origin);
        DragEvent event = DragEventBuilder.newBuilder().setAction(action)
                .setX(origin[0] + x).setY(origin[1] + y).build();
        // Dispatching from the decor view lets the hierarchy route the event as the framework
        // would; the return value says whether a view took it.
        return activity.getWindow().getDecorView().dispatchDragEvent(event);
    }

    Intent nextStarted() {
        // Each call consumes one started intent and returns null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }
}
