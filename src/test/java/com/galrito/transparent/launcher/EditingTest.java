/*
 * Drives the launcher's edit mode with drag events sent through the window, then checks the page
 * models in activity.pages and the cell views after each gesture. The private helpers build every
 * gesture from LauncherTest's drag() and pass(): pick starts a drag, edge and middle hold over a
 * cell's top edge or centre for a set time, and drop or leaving the window ends it. The drag
 * timers read the wall clock, so the hold lengths decide the outcome. A 60 ms hold at an edge
 * shifts apps, a 550 ms hold at a centre merges them into a folder, and a 250 ms hold over an
 * empty slot moves the app.
 */
package com.galrito.transparent.launcher;

import static android.view.DragEvent.ACTION_DRAG_LOCATION;
import static android.view.DragEvent.ACTION_DRAG_STARTED;
import static android.view.DragEvent.ACTION_DROP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.galrito.transparent.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EditingTest extends LauncherTest {

    @Test
    public void longPressEntersEditModeAndBackOrReturningLeavesIt() {
        addApps(1);
        // Flagged as a system app, this entry follows App 0 by package name, so in slot 1 it shows
        // no remove button while the entry in slot 2 does.
        packages.addActivityIfNotPresent(addApp("com.example.sys", "Sys")).applicationInfo.flags
                |= ApplicationInfo.FLAG_SYSTEM;
        start();
        pick(cell(0, 0));
        // The long press alone enters edit mode: needsRefresh is set and the cells get an
        // animator.
        assertTrue(MainActivity.needsRefresh);
        assertNotNull(cell(0, 2).animator);
        assertEquals(View.VISIBLE, cell(0, 2).removeButton.getVisibility());
        assertEquals(View.GONE, cell(0, 1).removeButton.getVisibility());
        // The first back press only ends the drag, since needsRefresh stays set; the second back
        // press leaves edit mode.
        activity.onBackPressed();
        pass(400);
        assertFalse(MainActivity.isDragging);
        assertTrue(MainActivity.needsRefresh);
        activity.onBackPressed();
        assertEditModeLeft();
        pick(cell(0, 0));
        activity.onBackPressed();
        pass(400);
        // Leaving the activity and returning to it also leaves edit mode, with no second back
        // press.
        controller.pause().stop().restart().start().resume();
        settle();
        assertEditModeLeft();
    }

    @Test
    public void holdingOverAnotherAppsEdgeMovesTheAppWithinThePage() {
        addApps(5);
        start();
        List<String> l = labels(0);
        // With entries a0..a5, shifting a1 to slot 4 moves a2..a4 back one slot, giving a0, a2,
        // a3, a4, a1, a5.
        pick(cell(0, 1));
        edge(cell(0, 4));
        assertEquals(Arrays.asList(l.get(0), l.get(2), l.get(3), l.get(4), l.get(1), l.get(5)),
                labels(0).subList(0, 6));
        // The dragged cell follows the app to the view of its new slot.
        assertEquals(cell(0, 4), activity.dragController.draggedCell);
    }

    @Test
    public void draggingOntoAnotherPageMovesTheAppThere() {
        // Page 1 is full here, so moving an app into it pushes its last entry to the start of page
        // 2 and leaves an empty slot at the end of page 0.
        addApps(37);
        start();
        String app = label(0, 1), last = label(1, 19);
        pick(cell(0, 1));
        page(1);
        edge(cell(1, 1));
        assertEquals(app, label(1, 1));
        assertEquals(last, label(2, 0));
        assertNull(label(0, 19));
        pass(400);
        page(2);
        // Held over empty slot 10, the app goes to slot 2, the first slot after page 2's two
        // entries, not to slot 10.
        hold(cell(2, 10), MainActivity.cellWidth / 2, MainActivity.cellHeight / 2, 250);
        assertEquals(app, label(2, 2));
        page(0);
        // Dropping on page 0's empty end slot brings the app back and empties its slot on page 2.
        drop(cell(0, 19));
        assertEquals(app, label(0, 19));
        assertNull(label(2, 2));
    }

    @Test
    public void dragAtThePagerEdgeTurnsThePageWrappingAtTheEnds() {
        // 17 pages: more than the pager keeps attached around page 0
        addApps(317);
        start();
        pick(cell(0, 3));
        // A point one pixel inside the right edge turns forward and x = 1 turns back; y stays
        // within the first row.
        int right = MainActivity.pagerWidth - 1, y = MainActivity.cellHeight / 2;
        drag(ACTION_DRAG_LOCATION, activity.mainPager, right, y);
        assertEquals(1, activity.mainPager.getCurrentItem());
        pass(700);
        drag(ACTION_DRAG_LOCATION, activity.mainPager, 1, y);
        assertEquals(0, activity.mainPager.getCurrentItem());
        pass(700);
        // From page 0 the left edge wraps to the last page, 16, and from there the right edge
        // wraps back to 0.
        drag(ACTION_DRAG_LOCATION, activity.mainPager, 1, y);
        assertEquals(16, activity.mainPager.getCurrentItem());
        pass(700);
        drag(ACTION_DRAG_LOCATION, activity.mainPager, right, y);
        assertEquals(0, activity.mainPager.getCurrentItem());
    }

    @Test
    public void afterARemovalHoldingOverAnEmptySlotMovesTheAppToThePagesEnd() {
        addApps(5);
        start();
        // App 0's activity is removed after start; the back press and settle let the launcher show
        // the list without it.
        packages.removeActivity(new ComponentName("com.example.app00", "com.example.app00.Main"));
        activity.onBackPressed();
        settle();
        // After the removal page 0 holds App 1 to App 4, the launcher's own entry and three
        // built-in entries, so App 2 sits at index 1.
        pick(cell(0, labels(0).indexOf("App 2")));
        // Slot 15 is empty, so the app goes to index 7, the first free slot, and the entries after
        // index 1 move back one.
        hold(cell(0, 15), MainActivity.cellWidth / 2, MainActivity.cellHeight / 2, 250);
        drop(cell(0, 15));
        assertEquals(Arrays.asList("App 1", "App 3", "App 4", "Transparent", "Photos", "Battery Saver",
                "WeMeet", "App 2", null), labels(0).subList(0, 9));
    }

    @Test
    public void holdingOverTheMiddleOfAnAppMergesThemIntoAnOpenFolder() {
        addApps(3);
        start();
        String dragged = label(0, 1), target = label(0, 2);
        pick(cell(0, 1));
        // The target keeps first place in the folder. Because the dragged app's slot 1 closes up,
        // the folder ends in slot 1, and it opens at once.
        middle(cell(0, 2));
        AppGroup group = activity.pages.get(0).get(1);
        assertEquals("Folder", group.title);
        assertEquals(target, group.apps.get(0).label);
        assertEquals(dragged, group.apps.get(1).label);
        assertEquals("Folder", activity.dragController.folderView.titleView.getText().toString());
    }

    @Test
    public void tappingAFolderOpensItAndBackClosesIt() {
        addApps(2);
        start();
        CustomFolderView folder = openFolder();
        // While the folder is open the pager is disabled and the merged slot's cell is hidden;
        // after back and 700 ms both return, with the cell fully opaque.
        assertFalse(activity.mainPager.isEnabled());
        assertFalse(cell(0, 1).getGlobalVisibleRect(new Rect()));
        // The folder's second child is App 1, so tapping it starts that app.
        folder.gridView.getChildAt(1).performClick();
        assertEquals("com.example.app01", nextStarted().getComponent().getPackageName());
        activity.onBackPressed();
        pass(700);
        assertNull(activity.findViewById(R.id.folder));
        assertTrue(activity.mainPager.isEnabled());
        assertTrue(cell(0, 1).getGlobalVisibleRect(new Rect()));
        assertEquals(1f, cell(0, 1).getAlpha(), 0);
    }

    @Test
    public void renamingAFolderInEditModeSetsANonEmptyTitle() {
        addApps(2);
        start();
        // The long press enters edit mode and the back press ends the drag while edit mode stays
        // on, so the folder title can be edited.
        cell(0, 2).performLongClick();
        activity.onBackPressed();
        pass(400);
        CustomFolderView folder = openFolder();
        assertTrue(folder.editWrapper.isClickable());
        folder.editWrapper.performClick();
        folder.nameEditor.setText("Games");
        // The next action leaves the editor open; only the done action commits the title to both
        // the view and the model.
        folder.nameEditor.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(View.VISIBLE, folder.nameEditor.getVisibility());
        folder.nameEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Games", folder.titleView.getText().toString());
        assertEquals("Games", activity.pages.get(0).get(0).title);
        folder.editWrapper.performClick();
        // An empty name entered with the Enter key closes the editor and keeps the old title.
        folder.nameEditor.setText("");
        folder.nameEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, folder.nameEditor.getVisibility());
        assertEquals("Games", folder.titleView.getText().toString());
        assertEquals("Games", activity.pages.get(0).get(0).title);
    }

    @Test
    public void draggingAnAppOutOfAFolderPutsItInThePagesFirstEmptySlot() {
        addApps(2);
        start();
        CustomFolderView folder = openFolder();
        pick((CustomCellView) folder.gridView.getChildAt(1));
        // The merge leaves page 0 with five entries, so the first empty slot is 5; the folder
        // keeps one app and closes.
        dragOut();
        assertEquals("App 1", label(0, 5));
        assertEquals(1, folder.cell.apps.size());
        assertNull(activity.dragController.folderView);
    }

    @Test
    public void aDragLeavingTheWindowEndsAndTheCellAnimatesBack() {
        addApps(3);
        start();
        CustomCellView dragged = cell(0, 1);
        pick(dragged);
        drag(ACTION_DRAG_LOCATION, cell(0, 5), 2, 2);
        // the model changes behind the views; the end of the drag draws it
        Collections.swap(activity.pages.get(0), 2, 3);
        // A point left of and above the window ends the drag; the dragged cell stays set until its
        // return animation has had 400 ms.
        drag(ACTION_DRAG_LOCATION, activity.getWindow().getDecorView(), -5, -5);
        assertFalse(MainActivity.isDragging);
        assertEquals(dragged, activity.dragController.draggedCell);
        pass(400);
        assertNull(activity.dragController.draggedCell);
        assertEquals(View.VISIBLE, dragged.getVisibility());
        assertEquals(1f, dragged.getScaleX(), 0);
        // The views are redrawn from the model when the drag ends, so slot 2 shows the swapped
        // entry.
        assertEquals(label(0, 2), cell(0, 2).textView.getText().toString());
    }

    @Test
    public void shiftingOntoAFullLastPageStartsANewPage() {
        // 36 apps plus the launcher's own and built-in entries fill exactly two pages, so the
        // shifted last entry needs a third page, which the adapter also counts.
        addApps(36);
        start();
        String last = label(1, 19);
        pick(cell(0, 1));
        page(1);
        edge(cell(1, 1));
        assertEquals(3, activity.pages.size());
        assertEquals(3, activity.pagerAdapter.getCount());
        assertEquals(last, label(2, 0));
        assertNull(label(2, 1));
    }

    @Test
    public void draggingOutOfAFolderOntoAFullLastPageStartsANewPage() {
        addApps(16);
        start();
        String last = label(0, 19);
        // Page 0 starts full; adding X to the entry in slot 0 makes it a folder of two, and
        // resetAllCells redraws the cells from the model.
        activity.pages.get(0).get(0).apps.add(new AppEntry("com.example.x", "X", "com.example.x.Main", true, 0, 0));
        activity.cellGridManager.resetAllCells();
        cell(0, 0).performClick();
        pass(700);
        pick((CustomCellView) activity.dragController.folderView.gridView.getChildAt(1));
        // With no empty slot, X takes slot 19 and the entry that was there spills onto a new page
        // 1.
        dragOut();
        assertEquals("X", label(0, 19));
        assertEquals(2, activity.pages.size());
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals(last, label(1, 0));
    }

    @Test
    public void movingToAnEarlierPageKeepsEveryPageAtItsSize() {
        // 19 apps and the entry after them fill page 0, and page 1 starts with the remaining
        // entries.
        addApps(19);
        start();
        String app = label(0, 0), own = label(0, 19), photos = label(1, 0);
        // Page 0 is left with an empty slot at its end.
        move(cell(0, 0), 1, 1);
        // back to a page with room, whose overflow is an empty slot
        move(cell(1, 1), 0, 0);
        assertEquals(app, label(0, 0));
        assertEquals(20, activity.pages.get(0).size());
        // onto a full page, whose last app passes to the source page
        move(cell(1, 0), 0, 1);
        assertEquals(photos, label(0, 1));
        assertEquals(own, label(1, 0));
        assertEquals(20, activity.pages.get(0).size());
        assertEquals(20, activity.pages.get(1).size());
    }

    /**
     * Picks the cell, shows the target page without animation, shifts the app into the slot with a
     * short edge hold and drops it there.
     */
    private void move(CustomCellView cell, int page, int slot) {
        pick(cell);
        page(page);
        edge(cell(page, slot));
        drop(cell(page, slot));
    }

    @Test
    public void aGroupOfNineAppsTakesNoMore() {
        addApps(10);
        // Each merge pulls the app now in slot 1 into slot 0, so eight merges give a group of
        // nine.
        start();
        for (int i = 0; i < 8; i++) {
            activity.cellGridManager.mergeCells(cell(0, 1), cell(0, 0));
            activity.cellGridManager.resetAllCells();
        }
        String app = label(0, 1);
        pick(cell(0, 1));
        // A tenth app held over the middle is refused: the group stays at nine, the app keeps slot
        // 1 and no folder opens.
        middle(cell(0, 0));
        assertEquals(9, activity.pages.get(0).get(0).apps.size());
        assertEquals(app, label(0, 1));
        assertNull(activity.dragController.folderView);
    }

    @Test
    public void mergingFromAnotherPageMovesTheEmptiedSlotToThatPagesEnd() {
        addApps(20);
        start();
        List<String> l = labels(1);
        pick(cell(1, 1));
        // Merging from page 1 into page 0 closes the gap on page 1 and adds an empty slot at its
        // end, so page 1 keeps twenty slots.
        middle(cell(0, 2));
        assertEquals(2, activity.pages.get(0).get(2).apps.size());
        assertEquals(20, activity.pages.get(1).size());
        assertEquals(Arrays.asList(l.get(0), l.get(2), l.get(3), null), labels(1).subList(0, 4));
        assertNull(label(1, 19));
    }

    @Test
    public void dragBackOverItsOwnSlotResetsTheTimers() {
        addApps(3);
        start();
        pick(cell(0, 1));
        DragController d = activity.dragController;
        int w = MainActivity.cellWidth / 2, h = MainActivity.cellHeight / 2;
        // Each row gives x, y and a target slot: the top edge of slot 4, the middle of slot 4 and
        // the middle of slot 10. Each start sets one of the move, hover or page timers, and moving
        // back over the own slot 1 must zero all three.
        for (int[] at : new int[][]{{w, 2, 4}, {w, h, 4}, {w, h, 10}}) {
            // onDragMove is called directly, skipping the event dispatch.
            d.onDragMove(at[0], at[1], cell(0, at[2]));
            assertNotEquals(0, d.moveTime + d.hoverTime + d.pageTime);
            d.onDragMove(w, h, cell(0, 1));
            assertEquals(0, d.moveTime + d.hoverTime + d.pageTime);
        }
    }

    @Test
    public void moveCellInPageLogsAnIndexErrorInsteadOfThrowing() {
        addApps(2);
        start();
        List<String> l = labels(0);
        // Clearing the log first makes the error the first entry read below.
        ShadowLog.clear();
        // Slot 20 lies past a page's last slot, 19; the call logs the IndexOutOfBoundsException
        // under ErrorLogger and leaves the model as it was.
        activity.cellGridManager.moveCellInPage(0, 20, 1, activity.dragController);
        assertEquals(l, labels(0));
        assertTrue(ShadowLog.getLogsForTag("ErrorLogger").get(0).throwable instanceof IndexOutOfBoundsException);
    }

    private void pick(CustomCellView cell) {
        // The long press starts the drag; the test then sends the start event that the window
        // would deliver, at a point inside the cell.
        cell.performLongClick();
        drag(ACTION_DRAG_STARTED, cell, 1, 1);
    }

    /**
     * The first location event starts the timer for the spot, and the second, sent after millis of
     * wall-clock and looper time, lets it act.
     */
    private void hold(View view, int x, int y, long millis) {
        drag(ACTION_DRAG_LOCATION, view, x, y);
        pass(millis);
        drag(ACTION_DRAG_LOCATION, view, x, y);
    }

    private void edge(View view) {
        // A point two pixels below the cell's top, held 60 ms, counts as the edge and shifts apps.
        hold(view, MainActivity.cellWidth / 2, 2, 60);
    }

    private void middle(View view) {
        // The centre held 550 ms is long enough to merge the dragged app with the one under it.
        hold(view, MainActivity.cellWidth / 2, MainActivity.cellHeight / 2, 550);
    }

    private void drop(View view) {
        drag(ACTION_DROP, view, MainActivity.cellWidth / 2, MainActivity.cellHeight / 2);
        pass(400);
    }

    private void dragOut() {
        // A point five pixels above the pager's bottom, which takes the app out of the open
        // folder.
        drag(ACTION_DRAG_LOCATION, activity.mainPager, MainActivity.pagerWidth / 2, activity.mainPager.getHeight() - 5);
    }

    private void page(int page) {
        activity.mainPager.setCurrentItem(page, false);
    }

    private List<String> labels(int page) {
        List<String> labels = new ArrayList<>();
        // Empty slots give null, so the list always has cellsPerPage entries.
        for (int i = 0; i < MainActivity.cellsPerPage; i++) {
            labels.add(label(page, i));
        }
        return labels;
    }

    private void assertEditModeLeft() {
        // Edit mode is over once needsRefresh is cleared, the cells have no animator and the
        // remove buttons are hidden.
        assertFalse(MainActivity.needsRefresh);
        assertNull(cell(0, 2).animator);
        assertEquals(View.GONE, cell(0, 2).removeButton.getVisibility());
    }
}
