/*
 * Tests of the launcher's paged app grid: each one seeds fake installed apps, starts the activity,
 * then checks what it saved and showed. They cover the device probes stored on first start, pages
 * of 20 slots, an edited layout surviving startAgain (destroy saves it, a fresh start loads it),
 * installed and removed apps merged on restart or back press, and paging that wraps at both ends.
 */
package com.galrito.transparent.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import java.util.ArrayList;

public class PagesTest extends LauncherTest {

    /**
     * Stops the launcher, which saves the layout, and starts a new one, which loads it.
     */
    void startAgain() {
        // The calls follow the Activity lifecycle order, so destroy runs on the old state before
        // start builds a new activity.
        controller.pause().stop().destroy();
        start();
    }

    @Test
    public void firstStartProbesTheDeviceAndBuildsThePages() {
        addApps(2);
        start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(10, prefs.getInt("heightStatus", 0));
        assertEquals(MainActivity.pagerWidth, prefs.getInt("pagerWidth", -1));
        assertTrue(prefs.contains("supportRearCamera") && prefs.contains("phoneCapable"));
        assertTrue(MainActivity.cellWidth > 0 && prefs.getInt("cell_width", 0) == MainActivity.cellWidth);
        assertEquals(1, activity.pagerAdapter.getCount());
        // Two apps and Photos still make a page of 20 slots, with the rest left empty.
        assertEquals(20, activity.pages.get(0).size());
        assertEquals("App 0", cell(0, 0).textView.getText().toString());
        assertEquals("App 1", cell(0, 1).textView.getText().toString());
        assertEquals("Photos", cell(0, 3).textView.getText().toString());
        assertNotNull(cell(0, 3).iconView.getDrawable());
        // Slot 6 is past the seeded entries, so it has no label.
        assertNull(label(0, 6));
    }

    @Test
    public void laterStartRestoresTheLayout() {
        addApps(3);
        start();
        ArrayList<AppGroup> page = activity.pages.get(0);
        // Removing index 0 shifts the rest left, so App 0 lands at slot 2, after the two groups
        // that moved up.
        page.add(2, page.remove(0));
        // Slot 3 is still untouched; its only app joins slot 0's group, which makes a two-app
        // folder and leaves slot 3 empty.
        page.get(0).apps.add(page.get(3).apps.remove(0));
        page.get(0).title = "Games";
        startAgain();
        assertEquals("App 0", label(0, 2));
        assertEquals("Games", cell(0, 0).textView.getText().toString());
        assertEquals(2, activity.pages.get(0).get(0).apps.size());
        assertTrue(cell(0, 0).isFolder);
        assertTrue(cell(0, 3).isEmpty);
        // With three apps Photos sits at slot 4, so the restart kept the slots after the edit in
        // place.
        assertEquals("Photos", label(0, 4));
    }

    @Test
    public void emptyFirstPageIsRebuilt() {
        addApps(1);
        start();
        // Clearing every group leaves page 0 with no apps at all.
        for (AppGroup group : activity.pages.get(0)) {
            group.apps.clear();
        }
        startAgain();
        assertEquals("App 0", label(0, 0));
    }

    @Test
    public void fullPageOverflowsOntoTheNextPage() {
        addApps(20);
        start();
        // Twenty apps fill page 0 to its last slot, so the next entry starts page 1.
        assertEquals(2, activity.pages.size());
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals("App 19", label(0, 19));
        assertEquals("Transparent", label(1, 0));
        assertEquals(20, activity.pages.get(1).size());
        assertEquals("Transparent", cell(1, 0).textView.getText().toString());
    }

    @Test
    public void installsAndRemovalsArePickedUpOnRestartAndBack() {
        addApps(2);
        ComponentName gone = addApp("com.example.gone", "Gone");
        start();
        packages.removeActivity(gone);
        addApp("com.example.added", "Added");
        // Restarting keeps the same activity, so the apps are rescanned by its restart path and
        // not by a fresh load.
        controller.pause().stop().restart().start().resume();
        settle();
        // the slot that Gone left went to the page's end, and Added takes the first empty one
        assertEquals("Added", cell(0, 6).textView.getText().toString());
        assertTrue(cell(0, 7).isEmpty);

        // New apps fill page 0's empty slots first; App 15 to App 19 no longer fit and go to page
        // 1.
        addApps(20);
        activity.onBackPressed();
        settle();
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals("App 15", cell(1, 0).textView.getText().toString());
        assertEquals("App 19", label(1, 4));
    }

    @Test
    public void removedAppLeavesItsFolderWithTheOthers() {
        addApps(2);
        ComponentName gone = addApp("com.example.gone", "Gone");
        start();
        AppGroup folder = activity.pages.get(0).get(1);
        // App 0 goes to the front and Gone, from slot 2, goes to the end, so the folder holds
        // three apps under the title Work.
        folder.apps.add(0, activity.pages.get(0).get(0).apps.remove(0));
        folder.apps.add(activity.pages.get(0).get(2).apps.remove(0));
        folder.title = "Work";
        packages.removeActivity(gone);
        activity.onBackPressed();
        settle();
        // The test checks the same folder object, so the rescan must change groups in place.
        assertEquals(2, folder.apps.size());
        assertEquals("App 0", folder.apps.get(0).label);
        assertEquals("App 1", folder.apps.get(1).label);
        assertEquals("Work", cell(0, 1).textView.getText().toString());
    }

    @Test
    public void pagingWrapsAroundAtBothEnds() {
        addApps(20);
        start();
        // With two pages, a pull at page 0 wraps to page 1, and the next pull, at the last page,
        // wraps back to 0.
        pull();
        assertEquals(1, activity.mainPager.getCurrentItem());
        pull();
        assertEquals(0, activity.mainPager.getCurrentItem());
    }

    /**
     * A pull past an end: the pager goes from dragging to idle without settling.
     */
    private void pull() {
        // With no SETTLING state between these two, the indicator treats the drag as a pull past
        // an edge.
        activity.pageIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        activity.pageIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        settle();
    }
}
