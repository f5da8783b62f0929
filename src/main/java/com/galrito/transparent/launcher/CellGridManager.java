/*
 * Keeps the home screen's cell views in a page-by-slot grid that mirrors activity.pages, and
 * carries out the grid edits a drag asks for. Views never change slots: each edit reorders the
 * AppGroup lists in activity.pages, resetAllCells then refreshes every view from the group now at
 * its index, and the dragger's draggedCell is repointed to the view at the target slot. Pages stay
 * at cellsPerPage groups through empty AppGroup padding, and a temporary extra group at index
 * cellsPerPage is pushed onto later pages or dropped. After a move, animateCellMove slides the
 * shifted views and re-enables dragging when it ends.
 */
package com.galrito.transparent.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galrito.transparent.system.ErrorLogger;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;

public class CellGridManager {
    MainActivity activity;
    /**
     * Read as cells.get(page).get(slot); each inner list holds one page's views in slot order,
     * matching activity.pages position for position.
     */
    ArrayList<ArrayList<CustomCellView>> cells = new ArrayList<ArrayList<CustomCellView>>();
    /**
     * Row width that animateCellMove uses to find where a row wraps.
     */
    int columns = 4;
    final String tag = this.getClass().getSimpleName();
    
    public CellGridManager(MainActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Adds empty page lists until page is a valid index. Example: addCell(2, v) on an empty grid
     * creates three lists and appends v to the third.
     */
    public void addCell(int page, CustomCellView cell) {
        while (cells.size() <= page) {
            cells.add(new ArrayList<CustomCellView>());
        }
        cells.get(page).add(cell);
    }
    
    public void removePage(int page) {
        if (page < cells.size()) {
            cells.remove(cells.size() - 1);
        }
    }
    
    public void resetCell(CustomCellView cell) {
        cell.refresh();
    }
    
    /**
     * Shrinks but never grows the view grid, then refreshes each remaining view so it redraws from
     * the group now at its slot.
     */
    public void resetAllCells() {
        // Trim pages beyond the activity's page count
        while (cells.size() > activity.pages.size()) {
            cells.remove(cells.size() - 1);
        }
        for (ArrayList<CustomCellView> cellRow : cells) {
            for (CustomCellView cell : cellRow) {
                resetCell(cell);
            }
        }
    }
    
    public void moveCellAcross(int fromPage, int toPage, int fromIndex, int toIndex, DragController dragger) {
        // Taking the group out and appending an empty AppGroup keeps the source page at its full
        // slot count.
        AppGroup cell1 = activity.pages.get(fromPage).remove(fromIndex);
        activity.pages.get(fromPage).add(new AppGroup());
        // set overwrites the target slot instead of shifting it; DragController.moveToPageEnd
        // passes the first empty slot as toIndex.
        activity.pages.get(toPage).set(toIndex, cell1);
        
        // Because views stay in place, the dragged look moves to the view at toIndex: it scales up
        // to 1.2 while the old slot's view shrinks back to 1.0.
        CustomCellView cellView1 = cells.get(fromPage).get(fromIndex);
        CustomCellView cellView2 = cells.get(toPage).get(toIndex);
        dragger.draggedCell = cellView2;
        resetAllCells();

        if (MainActivity.isDragging) {
            // Starting from lastIndex makes animateCellMove take its backward branch for the views
            // between the page end and toIndex.
            int lastIndex = MainActivity.cellsPerPage - 1;
            LauncherUtils.createScaleXYAnimator(cellView2, 0, 0, 1.0f, 1.2f).start();
            LauncherUtils.createScaleXYAnimator(cellView1, 0, 0, 1.2f, 1.0f).start();
            animateCellMove(toPage, lastIndex, toIndex, dragger);
        }
    }
    
    public void moveCellInPage(int page, int fromIndex, int toIndex, DragController dragger) {
        try {
            // Removing and then inserting shifts the groups between the two slots by one. Example:
            // [A,B,C,D] moving 1 to 3 gives [A,C,D,B], so C and D each move one slot left.
            activity.pages.get(page).add(toIndex, activity.pages.get(page).remove(fromIndex));

            CustomCellView cellView1 = cells.get(page).get(fromIndex);
            CustomCellView cellView2 = cells.get(page).get(toIndex);
            dragger.draggedCell = cellView2;
            resetAllCells();

            if (MainActivity.isDragging) {
                LauncherUtils.createScaleXYAnimator(cellView2, 0, 0, 1.0f, 1.2f).start();
                LauncherUtils.createScaleXYAnimator(cellView1, 0, 0, 1.2f, 1.0f).start();
                animateCellMove(page, fromIndex, toIndex, dragger);
            }
        } catch(IndexOutOfBoundsException e) {
            ErrorLogger.log(e);
        }
    }

    public void shiftCellsAcross(int fromPage, int toPage, int fromIndex, int toIndex, DragController dragger) {
        try {
            // The source gets an empty group at its end, and the target gains the group at
            // toIndex, so it briefly holds cellsPerPage + 1 groups with the extra one at index
            // cellsPerPage.
            AppGroup cell1 = activity.pages.get(fromPage).remove(fromIndex);
            activity.pages.get(fromPage).add(new AppGroup());
            activity.pages.get(toPage).add(toIndex, cell1);
            if (toPage > fromPage) {
                // push the overflowing cell of each page onto the next one
                final int maxPages = activity.pages.size();
                // Each pass removes the extra group at index cellsPerPage. An empty one is dropped
                // and ends the cascade. A full one goes to the front of the next page, which then
                // overflows in turn; on the last page it starts a new page padded with empty
                // groups, and the pager count grows.
                for (int p = toPage; p < maxPages; p++) {
                    AppGroup cell = activity.pages.get(p).remove(MainActivity.cellsPerPage);
                    if (cell.apps.size() == 0) {
                        break;
                    } else if (p == maxPages - 1) { // last page
                        ArrayList<AppGroup> row = new ArrayList<AppGroup>();
                        row.add(cell);
                        for (int i = 1; i < MainActivity.cellsPerPage; i++) {
                            row.add(new AppGroup());
                        }
                        activity.pages.add(row);
                        activity.pagerAdapter.pageCount++;
                        activity.pagerAdapter.notifyDataSetChanged();
                    } else {
                        activity.pages.get(p + 1).add(0, cell);
                    }
                }
            } else if (activity.pages.get(toPage).get(MainActivity.cellsPerPage).apps.size() > 0) {
                // Moving to an earlier page: each page from toPage up to fromPage-1 hands its last
                // slot to the front of the next page. The chain ends at the source page, which
                // drops the empty group that it got at its end.
                for (int p = toPage; p < fromPage; p++) {
                    activity.pages.get(p + 1).add(0, activity.pages.get(p).remove(MainActivity.cellsPerPage));
                }
                activity.pages.get(fromPage).remove(MainActivity.cellsPerPage);
            } else {
                // An empty overflow is dropped.
                activity.pages.get(toPage).remove(MainActivity.cellsPerPage);
            }
            CustomCellView cellView1 = cells.get(fromPage).get(fromIndex);
            CustomCellView cellView2 = cells.get(toPage).get(toIndex);
            dragger.draggedCell = cellView2;
            resetAllCells();

            if (MainActivity.isDragging) {
                int lastIndex = MainActivity.cellsPerPage - 1;
                LauncherUtils.createScaleXYAnimator(cellView2, 0, 0, 1.0f, 1.2f).start();
                LauncherUtils.createScaleXYAnimator(cellView1, 0, 0, 1.2f, 1.0f).start();
                animateCellMove(toPage, lastIndex, toIndex, dragger);
            }
        } catch (IndexOutOfBoundsException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Moves the first app of cell1's group into cell2's group. DragController calls this only for
     * a single-app cell, so cell1's group ends up empty. A group gaining its first title is named
     * Folder.
     */
    public CustomCellView mergeCells(CustomCellView cell1, CustomCellView cell2) {
        AppEntry app = cell1.cell.apps.remove(0);
        AppGroup cell = cell2.cell;
        cell.apps.add(app);
        if (cell.title == null) {
            cell.title = "Folder";
        }

        // Move the emptied group to the end of its page
        if (cell1.cell.apps.size() == 0) {
            cell1.cell.apps = new ArrayList<AppEntry>();
            moveToEnd(activity.pages.get(cell1.rowIndex), cell1.cellIndex);
        }
 
        // The target group may have shifted when the emptied group moved to its page end, so its
        // slot is looked up again. Example: both groups on one page, cell1 at 2 and cell2 at 5;
        // after moveToEnd the target sits at 4, and view 4 is returned for the caller to refresh.
        int index = activity.pages.get(cell2.rowIndex).indexOf(cell);
        CustomCellView cellView = cells.get(cell2.rowIndex).get(index);
        cellView.cell = cell;

        return cellView;
    }

    /**
     * Moves draggedApp out of the open folder onto the given page. It goes into the first empty
     * slot if there is one, otherwise into the last slot. Returns the view now holding the app, or
     * null when an index was out of range.
     */
    public CustomCellView placeDraggedCell(DragController dragger, int page) {
        CustomCellView cellView;
        try {
            dragger.folderView.cell.apps.remove(dragger.draggedApp);
            int emptySlot = LauncherUtils.findEmptySlot(activity.pages.get(page));
            if (emptySlot != -1) {
                activity.pages.get(page).get(emptySlot).apps.add(dragger.draggedApp);
                cellView = cells.get(page).get(emptySlot);
            } else {
                // page is full: insert at its last slot and push the overflow onwards
                activity.pages.get(page).add(MainActivity.cellsPerPage - 1, new AppGroup(dragger.draggedApp));
                final int maxPages = activity.pages.size();
                // The insert left cellsPerPage + 1 groups on the page. Each later page passes its
                // extra last group to the front of the next, with no stop at an empty group. The
                // last page's extra group goes to LauncherUtils.appendPage.
                for (int p = page; p < maxPages; p++) {
                    if (p == maxPages - 1) { // last page
                        AppGroup overflow = activity.pages.get(p).remove(MainActivity.cellsPerPage);
                        LauncherUtils.appendPage(activity.pagerAdapter, activity.pages, overflow);
                    } else {
                        activity.pages.get(p + 1).add(0, activity.pages.get(p).remove(MainActivity.cellsPerPage));
                    }
                }
                cellView = cells.get(page).get(MainActivity.cellsPerPage - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            ErrorLogger.log(e);
            cellView = null;
        }
        return cellView;
    }

    /**
     * Removing and re-adding keeps the row's size while putting the group last.
     */
    private static void moveToEnd(ArrayList<AppGroup> row, int index) {
        AppGroup cell = row.remove(index);
        row.add(cell);
    }

    /**
     * Slides back into place the views whose content shifted. Forward, views fromIndex to
     * toIndex-1 took content from the next slot: each starts one width to the right, or at a row
     * end (columns-1) widths left and one height down, staggered by 30 ms per view. Backward,
     * views fromIndex down to toIndex+1 start one width left, or at a row start (columns-1) widths
     * right and one height up. Dragging is re-enabled when the set ends or is cancelled.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateCellMove(int page, int fromIndex, int toIndex, final DragController dragger) {
        final int delay = 30;
        boolean nextPageBound = toIndex > fromIndex;
        List<Animator> animList = new LinkedList<Animator>();

        if (nextPageBound) {
            for (int i = fromIndex, j = 0; i < toIndex; i++, j++) {
                CustomCellView cv = cells.get(page).get(i);
                int delayTime = delay * j;
                // With 4 columns, view 3 ends its row since (3 + 1) % 4 == 0, so its new content
                // came from slot 4 at the start of the row below.
                if ((i + 1) % columns == 0) {
                    float zigX = cv.getWidth() * (columns - 1);
                    float zigY = cv.getHeight();
                    Animator anim = LauncherUtils.createTranslateAnimator(cv, 350, delayTime, -zigX, 0, zigY, 0);
                    animList.add(anim);
                } else {
                    Animator anim = LauncherUtils.createTranslateAnimator(cv, 350, delayTime, cv.getWidth(), 0,0, 0);
                    animList.add(anim);
                }
            }
        } else {
            for (int i = fromIndex; i > toIndex; i--) {
                CustomCellView cv = cells.get(page).get(i);
                // (i + columns) % columns equals i % columns for i >= 0; zero marks a row start,
                // whose new content came from the end of the row above.
                if ((i + columns) % columns == 0) {
                    float zagX = cv.getWidth() * (columns - 1);
                    float zagY = -cv.getHeight();
                    Animator anim = LauncherUtils.createTranslateAnimator(cv, 350, 0, zagX, 0, zagY, 0);
                    animList.add(anim);
                } else {
                    Animator anim = LauncherUtils.createTranslateAnimator(cv, 350, 0, -cv.getWidth(), 0, 0, 0);
                    animList.add(anim);
                }
            }
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animList);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation){
            }

            @Override public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                dragger.setDragEnabled(true);
            }
            @Override public void onAnimationEnd(Animator animation) {
                dragger.setDragEnabled(true);
            }
        });
        animSet.start();
    }

    /**
     * Fades every view on the page to transparent and removes its click listener; fadeInPage
     * restores both.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void fadeOutPage(int page) {
        for (int i = 0; i < cells.get(page).size(); i++) {
            final CustomCellView cellView = cells.get(page).get(i);
            cellView.setOnClickListener(null);
            // Above API level 11 the framework view animator is used, otherwise the NineOldAndroids
            // calls. Both paths set alpha back to 1 when the fade ends.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                cellView.animate().alpha(0f).setDuration(600)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // On this path the view stays visible and is passed to
                            // createTranslateToAnimator, while the older path below hides it
                            // instead.
                            LauncherUtils.createTranslateToAnimator(cellView, 0, 0, 10000f, 10000f).start();
                            cellView.setAlpha(1f);
                        }
                    });
            } else {
                com.nineoldandroids.view.ViewPropertyAnimator.animate(cellView).alpha(0f).setDuration(600L).setListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        cellView.setVisibility(View.INVISIBLE);
                        cellView.setAlpha(1f);
                    }
                });
            }
        }
    }

    /**
     * Restores each view's click handler, resets it through createTranslateToAnimator, and fades
     * it in from transparent. The view under drag gets no fade, so the visibility and alpha the
     * drag gave it stay as they are.
     */
    public void fadeInPage(int page) {
        for (int i = 0; i < cells.get(page).size(); i++) {
            final CustomCellView cellView = cells.get(page).get(i);
            cellView.setOnClickListener(cellView);
            LauncherUtils.createTranslateToAnimator(cellView, 0, 0, 1f, 1f).start();
            if (!cellView.equals(activity.dragController.draggedCell)) {
                cellView.setVisibility(View.VISIBLE);
                cellView.setAlpha(0f);
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    cellView.animate().alpha(1f).setDuration(600)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                cellView.setAlpha(1f);
                            }
                        });
                } else {
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(cellView).alpha(1f).setDuration(600L).setListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            super.onAnimationEnd(animation);
                            cellView.setAlpha(1f);
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts the wobble on every view in the grid; DragController.startDrag calls this when a drag
     * begins.
     */
    public void cancelAnimations() {
        try {
            for (ArrayList<CustomCellView> row : cells) {
                for (CustomCellView cellView : row) {
                    LauncherUtils.startWobble(cellView);
                }
            }
        } catch (ConcurrentModificationException e) {
            // A grid list changing during the loop throws ConcurrentModificationException; it is
            // logged and the remaining views are skipped.
            ErrorLogger.log(e);
        }
    }
    
    /**
     * Stops the wobble and hides the remove button on every view. A concurrent list change is
     * handled as in cancelAnimations.
     */
    public void hideAllCells() {
        try {
            for (ArrayList<CustomCellView> row : cells) {
                for (CustomCellView cell : row) {
                    LauncherUtils.stopWobble(cell);
                    cell.removeButton.setVisibility(View.GONE);
                }
            }
        } catch (ConcurrentModificationException e) {
            ErrorLogger.log(e);
        }
    }
    
    
}
