/*
 * Turns finger positions during a home-screen drag into grid edits carried out by CellGridManager.
 * onDragMove sorts each position into one of three cases. Over an empty cell it runs a page timer
 * that leads to moveToPageEnd. Inside the middle of another cell it runs a hover timer that leads
 * to a folder merge. Elsewhere it runs a move timer that leads to moveCellInPage or
 * shiftCellsAcross. Starting any timer resets the other two, and move and merge edits disable
 * dragging until CellGridManager's animation re-enables it.
 */
package com.galrito.transparent.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.galrito.transparent.system.ErrorLogger;

public class DragController {
    public CustomCellView draggedCell;
    public CustomCellView hoverCell;
    public AppEntry draggedApp;
    MainActivity activity;
    CustomFolderView folderView;
    /**
     * Static, so the static isDragEnabled and every controller share one flag.
     */
    static boolean dragEnabled = true;
    /**
     * Each Point is a range, x the low and y the high bound, covering the middle half of a cell:
     * with a cellWidth of 200 the horizontal range is 50 to 150.
     */
    Point horizontalZone;
    Point verticalZone;
    public boolean ignoreTouch;
    /**
     * Touch-down position that endDrag passes to computeOffsetOnScreen to animate the cell back.
     */
    float downX, downY;
    /**
     * Start times of the move, hover and page timers; 0 means the timer is not running.
     */
    long moveTime = 0, hoverTime = 0, pageTime = 0;

    public DragController(MainActivity activity) {
        this.activity = activity;
        this.horizontalZone = new Point((int) (MainActivity.cellWidth * 0.25), (int) (MainActivity.cellWidth * 0.75));
        this.verticalZone = new Point((int) (MainActivity.cellHeight * 0.25), (int) (MainActivity.cellHeight * 0.75));
    }

    public static boolean isBetween(int low, int high, int value) {
        return value >= low && value <= high;
    }

    public void startDrag(CustomCellView cellView) {
        draggedCell = cellView;
        activity.cellGridManager.cancelAnimations();
        if (folderView != null) {
            ((FolderAdapter) folderView.gridView.getAdapter()).notifyDataSetChanged();
        }
        if(!cellView.isFolder) {
        	draggedApp = cellView.cell.apps.get(0);
        }
    }
    
    public void setDownPosition(float x, float y) {
        downX = x;
        downY = y;
    }

    /**
     * Inside a folder the view is shown and cleared at once. On the grid it animates back from the
     * drag offset at scale 1.2, and only when that animation ends is it cleared and onDragEnded
     * called.
     */
    public void endDrag() {
        try {
            draggedApp = null;
            MainActivity.isDragging = false;
            setDragEnabled(true);
            if (folderView != null) { 
                FolderAdapter adapter = (FolderAdapter) folderView.gridView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                draggedCell.setVisibility(View.VISIBLE);
                draggedCell = null; 
                activity.onDragEnded();
            } else {
                int[] offsets = LauncherUtils.computeOffsetOnScreen(downX, downY, draggedCell);
                
                AnimatorSet anim = LauncherUtils.createTranslateScaleAnimator(draggedCell, 200, 0, offsets[0], 1f, offsets[1], 1f, 1.2f, 1f);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        draggedCell.setVisibility(View.VISIBLE);
                    }
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        draggedCell = null;
                        activity.onDragEnded();
                    }
                });
                
                anim.start();
            }
            hoverTime = 0; moveTime = 0; pageTime = 0;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Runs even if the block above threw, so a hovered cell is always scaled back down.
        if (hoverCell != null) {
            LauncherUtils.createScaleAnimator(hoverCell, 1.3f, 1f, 100).start();
        }
        hoverCell = null;
    }
    
    /**
     * x and y are tested against cell-sized ranges, so they are positions inside cellView. Over
     * another non-empty cell, a point inside both middle ranges counts as hovering and any other
     * point as a move.
     */
    public void onDragMove(int x, int y, CustomCellView cellView) {
        if (draggedCell.rowIndex != cellView.rowIndex || cellView.cellIndex != draggedCell.cellIndex) {
            if (cellView.isEmpty) { // if cell is empty
                scrollToPage(cellView.rowIndex);
            } else {
                // Check if x and y are within horizontal/vertical boundaries for merging cells
                final boolean isHorizontal = isBetween(horizontalZone.x, horizontalZone.y, x);
                final boolean isVertical = isBetween(verticalZone.x, verticalZone.y, y);
                if (isHorizontal && isVertical) {
                    hoverOverCell(cellView);
                }
                else {
                    moveToSlot(cellView.rowIndex, cellView.cellIndex);
                }
            }
        }
        else { // still over the dragged cell's own slot: reset the timers
            moveTime = 0;
            hoverTime = 0;
            pageTime = 0;
        }
    }

    private void hoverOverCell(CustomCellView cellView) {
        if (!draggedCell.isFolder) {
            if (hoverTime == 0) {
                moveTime = 0; pageTime = 0;
                hoverTime = System.currentTimeMillis();
                LauncherUtils.createScaleAnimator(cellView, 1.0f, 1.3f, 100).start();
                hoverCell = cellView;
            } else if (System.currentTimeMillis() - hoverTime > 500) {
                if (cellView.cell.apps.size() < 9) {
                    setDragEnabled(false);
                    LauncherUtils.createScaleXYAnimator(draggedCell, 0, 0, 1.2f, 1.0f).start();
                    draggedApp = draggedCell.cell.apps.get(0);
                    activity.cellGridManager.mergeCells(draggedCell, cellView).refresh();
                    CustomFolderView.openFolder(activity, cellView);
                    LauncherUtils.createScaleAnimator(cellView, 1.3f, 1.0f, 100).start();
                    hoverCell = null;
                }
                hoverTime = 0;
            }
        }
    }
    
    /**
     * Called when a dragged app leaves the open folder: it places the app on the folder's page,
     * redraws the grid and closes the folder, so folderView must be set.
     */
    public void dropDraggedCell() {
        setDragEnabled(false);
        draggedCell = activity.cellGridManager.placeDraggedCell(this, folderView.rowIndex);
        activity.cellGridManager.resetAllCells();
        folderView.hide((MainActivity) folderView.getContext());
    }

    private void moveToSlot(int rowIndex, int cellIndex) {
        if (moveTime == 0) {
            hoverTime = 0; pageTime = 0;
            moveTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - moveTime >= 50) {
            setDragEnabled(false);
            if (rowIndex == draggedCell.rowIndex) {
                activity.cellGridManager.moveCellInPage(rowIndex, draggedCell.cellIndex, cellIndex, this);
            } else {
                activity.cellGridManager.shiftCellsAcross(draggedCell.rowIndex, rowIndex, draggedCell.cellIndex, cellIndex, this);
            }
            moveTime = 0;
        }
    }

    public void scrollToPage(int rowIndex) {
        if (pageTime == 0) {
            moveTime = 0; hoverTime = 0;
            pageTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - pageTime > 200) {
            moveToPageEnd(rowIndex);
            pageTime = 0;
        }
    }

    public void moveToPageEnd(int rowIndex) {
        // pageEnd is the first empty slot. On the dragged cell's own page the cell goes to the
        // slot before it, which is the end of the filled run once the cell is taken out. On
        // another page the cell fills that empty slot.
        int pageEnd = LauncherUtils.findEmptySlot(activity.pages.get(rowIndex));
        if ((rowIndex != draggedCell.rowIndex || draggedCell.cellIndex != pageEnd - 1)) {
            if (rowIndex == draggedCell.rowIndex) {
                activity.cellGridManager.moveCellInPage(rowIndex, draggedCell.cellIndex, pageEnd - 1, this);
            } else {
                activity.cellGridManager.moveCellAcross(draggedCell.rowIndex, rowIndex, draggedCell.cellIndex, pageEnd, this);
            }
        }
    }
    
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }
    
    public static boolean isDragEnabled() {
        return dragEnabled;
    }
    
    /**
     * The point is checked against the folder view's visible rectangle in its own coordinates; a
     * point outside it drops the app onto the grid.
     */
    public void checkBounds(int x, int y) {
        Rect bounds = new Rect();
        folderView.getLocalVisibleRect(bounds);
        if (!bounds.contains(x, y)) {
            dropDraggedCell();
        }
    }

    private Runnable clearFlag = new Runnable() {
        @Override
        public void run() {
            ignoreTouch = false;
        }
    };
}
