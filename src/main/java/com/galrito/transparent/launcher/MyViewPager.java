/*
 * A ViewPager that turns pages while a dragged icon is held near its left or right edge, wrapping
 * from the first page to the last and back, and that can have swiping switched off. During a drag,
 * location events go to the drag controller's bounds check when a folder is open, otherwise to the
 * edge scroll. A drop records its position on the drag controller before normal dispatch.
 */
package com.galrito.transparent.launcher;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;

import com.galrito.transparent.system.ErrorLogger;

public class MyViewPager extends ViewPager {

    /**
     * Set by turnPage and cleared 600 ms later, so a held drag turns at most one page per 600 ms.
     */
    private boolean turning;

    private Runnable clearTurningFlag = new Runnable() {
        @Override
        public void run() {
            turning = false;
        }
    };

    private boolean swipeEnabled = true;
    /**
     * Computed once when the view is built, from the width MainActivity.loadSettings stores before
     * setContentView inflates this view. Example: a width of 1080 gives edges at 54 and 1026.
     */
    float leftEdge = MainActivity.pagerWidth * 0.05f;
    float rightEdge = MainActivity.pagerWidth * 0.95f;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchDragEvent(DragEvent e) {

        MainActivity activity = (MainActivity) getContext();

        switch (e.getAction()) {

            case DragEvent.ACTION_DRAG_LOCATION:
                if (DragController.isDragEnabled()) {


                    if (activity.dragController.folderView != null) {

                        activity.dragController.checkBounds((int) e.getX(), (int) e.getY());
                    } else {
                        if (!turning) {

                            scrollOnEdge(e);
                        }
                    }

                }
                break;

            case DragEvent.ACTION_DROP:

                Log.d("PagerDrop", LauncherUtils.actionName(e.getAction()) + "  x:  " + e.getX() + " y: " + e.getY());
                if (MainActivity.isDragging) {

                    activity.dragController.setDownPosition(e.getX(), e.getY());

                }
                break;
        }

        // Every event still goes to the normal dispatch, so child views receive it as well.
        return super.dispatchDragEvent(e);
    }

    public void scrollOnEdge(DragEvent e) {

        float currentX = e.getX();
        boolean isLeftEdge = currentX < leftEdge;
        boolean isRightEdge = currentX > rightEdge;
        // A point exactly on leftEdge or rightEdge does not turn the page.
        if (isLeftEdge || isRightEdge) {
            if (isLeftEdge) {
                turnPage(-1);
            } else {
                turnPage(1);
            }
        }
    }

    public void turnPage(int offset) {

        try {
            int currentPage = getCurrentItem();
            turning = true;

            // Wraps using the adapter's page count.
            setCurrentItem((getCurrentItem() == 0 && offset == -1) ? getAdapter().getCount() - 1 :
                    (currentPage == getAdapter().getCount() - 1 && offset == 1) ? 0 : currentPage + offset);
            // If swiping is disabled, setCurrentItem ignores the move, but the turning flag is
            // still set and cleared.
            postDelayed(clearTurningFlag, 600);
        } catch (NullPointerException e) {

            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            try {
                // An exception from the base handler is logged and the event is reported as not
                // handled.
                return super.onTouchEvent(event);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Both setCurrentItem overloads are ignored while swiping is disabled, including calls
        // from MainActivity and turnPage.
        if (swipeEnabled) {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (swipeEnabled) {
            super.setCurrentItem(item);
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

}
