package com.galrito.transparent.launcher;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrito.transparent.R;
import com.galrito.transparent.system.ErrorLogger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * This cell view implements the broader functionality of the launcher and can be used as a regular, hover, hidden,
 * empty, wobbling or folder cell. It is a relative layout, and contains a gridview which is only used for folders.
 */
public class CustomCellView extends RelativeLayout implements View.OnClickListener,
        View.OnLongClickListener, AdapterView.OnItemClickListener {

    FrameLayout iconContainer;
    TextView textView;
    ImageView iconView;
    ImageView removeButton;
    ProgressBar progressBar;
    GridView gridView;

    AppGroup cell;
    /**
     * isEmpty and isFolder are set by refresh() and showFolder(). The click, drag and
     * delete-button logic reads them. isHidden is fixed when the cell is built in code, as the
     * inverse of showLabel.
     */
    boolean isEmpty, isHidden, isFirstColumn, isLastColumn, isFolder, showLabel;
    /**
     * rowIndex is the page index taken from the view-pager child's tag. cellIndex is the slot
     * inside that page. refresh() reads pages.get(rowIndex).get(cellIndex).
     */
    int cellIndex, rowIndex;
    DragController dragController;

    ObjectAnimator animator;

    /**
     * Cell view constructed from code instead of a layout.
     */
    public CustomCellView(Context context, boolean showLabel) {
        // The context must be a MainActivity, because initFromContext casts it without checking.
        super(context, null, R.attr.cellStyle);
        initFromContext(context, showLabel);
    }

    /**
     * Cell view should be inflated from a layout.
     */
    public CustomCellView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.cellStyle);
        initFromAttributes(attrs);
    }

    /**
     * Initializes cellview from resources. Called AUTOMATICALLY on inflating through a layout.
     */
    private void initFromAttributes(AttributeSet attrs) {
        this.setHapticFeedbackEnabled(false);
        final Context context = getContext();

        inflate(context, R.layout.cell, this);
        // The tag is the column index as a numeric string. A cell inflated without attributes has
        // no tag, so it never registers with the page manager and never refreshes itself.
        final String cellTag = attrs != null ? (String) this.getTag() : null;

        textView = (TextView) findViewById(R.id.text);
        iconView = (ImageView) findViewById(R.id.icon);
        gridView = (GridView) findViewById(R.id.grid_in_cell);
        iconContainer = (FrameLayout) findViewById(R.id.icon_container);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        removeButton = (ImageView) findViewById(R.id.icon_x);
        removeButton.setOnClickListener(deleteClickListener);

        if (context instanceof MainActivity) {
            dragController = ((MainActivity) context).dragController;
            final CustomCellView cellView = this;

            // Row and page are only readable once the view is attached and laid out, so
            // registration waits for the first global layout.
            this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // As soon as this view is laid out, it will know it's column and row index. From there it will be able to
                // translate the stored cell in pages and refresh itself with that data.
                @Override
                public void onGlobalLayout() {
                    if (cellTag != null) {
                        // The tag given to the view is its column index.
                        ViewGroup rowContainer = (ViewGroup) CustomCellView.this.getParent();

                        if (rowContainer != null) {
                            String rowTag = (String) rowContainer.getTag();

                            if (rowTag != null) {

                                // The cell size is not known yet, so compute it first.
                                if (MainActivity.cellWidth == 0) {
                                    LauncherUtils.updateCellSize((MainActivity) context, dragController, cellView);
                                }

                                // Example: row tag "2", column tag "3" and 4 columns give
                                // cellIndex 11. Both tags must parse as integers, or
                                // Integer.valueOf throws.
                                cellIndex = Integer.valueOf(rowTag) * MainActivity.gridColumns + Integer.valueOf(cellTag);

                                if (Integer.valueOf(cellTag) == 0) {
                                    isFirstColumn = true;
                                } else if (Integer.valueOf(cellTag) == MainActivity.gridColumns - 1) {
                                    isLastColumn = true;
                                }

                                View viewPagerChild = (View) rowContainer.getParent();
                                // The view-pager child must carry an Integer tag. A tag of any
                                // other type throws ClassCastException here.
                                rowIndex = (Integer) viewPagerChild.getTag();

                                // Save cell to an array that can be manipulated as the cells move in the grid.
                                ((MainActivity) context).cellGridManager.addCell(rowIndex, cellView);

                                refresh();
                            }
                        }
                    }
                    // The listener is removed after its first call whatever the tags held, so
                    // registration and the first refresh run at most once per view.
                    CustomCellView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Initializes cellview without resources, making it a pure basic cell.
     */

    private void initFromContext(Context context, boolean showLabel) {
        this.setHapticFeedbackEnabled(false);
        // Unlike the attribute path, gridView and progressBar stay unset here. refresh() and
        // showFolder() dereference gridView, so cells built this way are filled through bind().
        inflate(context, R.layout.cell, this);

        (findViewById(R.id.progress)).setVisibility(GONE);

        textView = (TextView) findViewById(R.id.text);
        iconView = (ImageView) findViewById(R.id.icon);
        iconContainer = (FrameLayout) findViewById(R.id.icon_container);
        removeButton = (ImageView) findViewById(R.id.icon_x);
        removeButton.setOnClickListener(deleteClickListener);
        if (showLabel) {
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
            removeButton.setVisibility(GONE);
        }


        dragController = ((MainActivity) context).dragController;
        // A cell without a label counts as hidden. It declines drag starts and never shows the
        // delete button.
        isHidden = !showLabel;
        this.showLabel = showLabel;
    }

    /**
     * This method places the app data for the given app into the cell view.
     */
    public void bind(AppEntry app, boolean allowFullscreen) {
        // A null app makes the cell invisible and removes long-click. The click listener and the
        // previous cell field stay as they were.
        if (app != null) {

            if (!allowFullscreen) {
                iconContainer.setPadding(0, 0, 0, 0);
            }

            iconView.setImageURI(Uri.parse(app.iconUri));
            textView.setText(app.label);

            // If a drag is in progress and this app icon is the dragged one, hide it.
            if (allowFullscreen && MainActivity.isDragging && app.equals(dragController.draggedApp)) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
            }
            this.setOnLongClickListener(this);
            this.setOnClickListener(this);
            // This must be assigned before updateDeleteButton() below, which reads
            // cell.apps.get(0). Later clicks and deletes then act on this single app.
            cell = new AppGroup(app);

            // Wobble and the delete button apply only to fullscreen cells. Every other cell always
            // hides the button.
            if (allowFullscreen) {
                if (MainActivity.needsRefresh) {
                    LauncherUtils.startWobble(this);
                    updateDeleteButton();
                } else {
                    LauncherUtils.stopWobble(this);
                    removeButton.setVisibility(GONE);
                }
            } else {
                removeButton.setVisibility(GONE);
            }

        } else {
            this.setVisibility(View.INVISIBLE);
            this.setOnLongClickListener(null);
        }
    }


    /**
     * After any change to the revolving cell storage system, the cell must be refreshed with the
     * data of the contained app. This method does that and determines whether user created a folder.
     */
    public void refresh() {
        // Do not show the original hover cell.
        if (this.equals(dragController.draggedCell)) {
            this.setVisibility(INVISIBLE);
        } else {
            this.setVisibility(VISIBLE);
        }

        MainActivity activity = (MainActivity) getContext();

        // If the page or slot is out of range, the groups are reloaded and cell is left null. The
        // view then keeps whatever it showed before, apart from visibility.
        try {
            if (rowIndex <= activity.pages.size()) {
                cell = (activity.pages.get(rowIndex)).get(cellIndex);
            } else {
                activity.reloadApps();
                cell = null;
            }
        } catch (IndexOutOfBoundsException e) {
            activity.reloadApps();
            cell = null;
            ErrorLogger.log(e);
        }

        if (cell != null && cell.apps != null) {
            // An empty group is a blank slot: no icon, transparent background, no click listeners.
            // It still receives drag events through onDragEvent, so drops onto it keep working.
            if (cell.apps.size() == 0) {

                // Remove listeners and make the cell view blank.
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                    // Nulling the bar makes hiding it a one-time step. Every later path checks for
                    // null before touching it.
                    progressBar = null;
                }

                gridView.setVisibility(INVISIBLE);
                isEmpty = true;
                iconView.setImageDrawable(null);
                GradientDrawable drawable = (GradientDrawable) iconContainer.getBackground();
                if (drawable != null) {
                    drawable.setColor(getResources().getColor(android.R.color.transparent));
                }
                removeButton.setVisibility(GONE);
                textView.setText(" ");
                this.setOnLongClickListener(null);
                this.setOnClickListener(null);

            } else {
                // every non-empty cell NEEDS these background listeners to work accurately.
                this.setOnLongClickListener(this);
                this.setOnClickListener(this);
                isEmpty = false;

                // In edit mode every refreshed non-empty cell wobbles and re-evaluates its delete
                // button.
                if (MainActivity.needsRefresh) {
                    LauncherUtils.startWobble(this);
                    updateDeleteButton();
                } else {
                    removeButton.setVisibility(GONE);
                }
                // More than one app makes the group a folder. Exactly one app shows that app's
                // icon and label directly.
                if (cell.apps.size() > 1) {
                    showFolder();
                } else {
                    gridView.setVisibility(GONE);
                    iconView.setVisibility(VISIBLE);
                    isFolder = false;
                    // The app is captured as final so the callback below can read its colour
                    // fields.
                    final AppEntry app = cell.apps.get(0);
                    textView.setText(app.label);
                    Picasso.with(getContext()).load(Uri.parse(app.iconUri))
                            .into(iconView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(GONE);
                                        progressBar = null;
                                    }
                                    // Feature entries get a fully transparent background. Other
                                    // apps get their own backgroundColor.
                                    GradientDrawable drawable = (GradientDrawable) iconContainer.getBackground();
                                    if (drawable != null) {
                                        if (app.builtIn) {
                                            drawable.setColor(Color.TRANSPARENT);
                                        } else {
                                            drawable.setColor(app.backgroundColor);
                                        }

                                    }
                                }

                                @Override
                                public void onError() {
                                }
                            });
                }
            }
        }
    }

    /**
     * Hides the icon and name, sets the gridview to visible and fills and binds the adapter.
     */
    private void showFolder() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
            progressBar = null;
        }
        gridView.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        textView.setText(cell.title);
        isFolder = true;

        GradientDrawable drawable = (GradientDrawable) iconContainer.getBackground();
        if (drawable != null) {
            drawable.setColor(getResources().getColor(R.color.strip_color));
        }

        // if folder is not cofigured, configure; else just refresh
        FolderAdapter adapter = (FolderAdapter) gridView.getAdapter();
        // The adapter is built once per cell view. Later refreshes only swap its group and notify
        // it, keeping the tile size from the first call.
        if (adapter == null) {

            // Four tiles per container width: a 200 px container gives 50 px tiles. Before the
            // container is measured its width is 0, and so is the tile size.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    iconContainer.getWidth() / 4,
                    iconContainer.getWidth() / 4);

            gridView.setAdapter(new FolderAdapter((MainActivity) getContext(), params, cell, false));
            gridView.setOnItemClickListener(this);
        } else {
            adapter.group = cell;
            adapter.notifyDataSetChanged();
        }
        // Folders never show the delete button, which matches updateDeleteButton().
        removeButton.setVisibility(GONE);
    }

    /**
     * For folders, every event, including the down event, is fed to this cell's own onTouchEvent.
     * Whenever that returns true, the gesture is intercepted, so onClick and onLongClick on the
     * cell handle it rather than the grid.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {

        // By calling the super here, we skip the normal action of intercepting when the touch
        // event is within a children widgets. We now should touchevent first and only forward
        // certain actions down to the gridview.
        return isFolder ? super.onTouchEvent(event) : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    /*
    Click Event Handlers
     */

    /**
     * This method is called when the gridview item in a folder is clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // This click listener is only for folders so the folder view chould be openned
        onClick(this);
    }

    /**
     * Handles a click on the cell. If the cell contains a folder, inflate the folderview.
     * In different case, open the app clicked
     */
    @Override
    public void onClick(View v) {
        // Empty slots ignore clicks. Folders open in and out of edit mode, while single apps
        // launch only outside edit mode.
        if (!LauncherUtils.isEmptyCell(cell)) {
            final MainActivity activity = (MainActivity) getContext();
            if (isFolder) {
                CustomFolderView.openFolder(activity, CustomCellView.this);
            } else {
                if(!MainActivity.needsRefresh) {
                    final AppEntry app = cell.apps.get(0);
                    Intent intent;
                    // Feature entries are resolved by label through featureProvider and may yield
                    // no intent. A null intent shows the interstitial ad below.
                    if (app.builtIn) {
                        intent = LauncherUtils.createIntentForFeature(
                                getContext(), activity.featureProvider, app.label);
                    } else {
                        intent = new Intent();
                        // Other apps are started explicitly by package and class name.
                        intent.setClassName(app.packageName, app.className);
                    }

                    if (intent != null) {
                        // Fallbacks are chosen by display label, so renaming these entries changes
                        // which fallback runs. Any unmatched label shows the interstitial ad.
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Handle ActivityNotFoundException :
                            if (app.label.equals("Photos")) {

                                // Photos open gallery
                                intent.setComponent(null);
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e2) {
                                    LauncherUtils.showInterstitialAd(activity);
                                    e2.printStackTrace();
                                }
                            } else if (app.label.equals("Battery Saver") || app.label.equals("WeMeet")) {

                                // Battery saver & WeMeet redirect to google play
                                try {
                                    String packageName;
                                    if (app.label.equals("Battery Saver")) {
                                        packageName = "com.example.powersaver";
                                    } else {
                                        packageName = "com.example.meetup";
                                    }

                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                                } catch (ActivityNotFoundException e2) {
                                    ErrorLogger.log(e2);
                                    Toast.makeText(activity, "Unable to open google play application", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                LauncherUtils.showInterstitialAd(activity);
                            }
                            // The original launch failure is logged after whichever fallback ran.
                            ErrorLogger.log(e);
                        }
                    } else {
                        LauncherUtils.showInterstitialAd(activity);
                    }
                }
            }
        }
    }

    /**
     * This method is called when the user long-presses the cell. The view is set to invisible,
     * the edit mode is turned on, the we begin creating the drag event using the clip data of
     * the view.
     */
    @Override
    public boolean onLongClick(View v) {

        // Longclick on cell is equal to opening the edit mode. From there on, user
        // can rearrange the apps and remove them at will.
        if (dragController.folderView != null) {
            // An open folder switches to its editing look when a long press starts a drag.
            dragController.folderView.enableEditing();
        }
        // The controller's drag starts first. needsRefresh (edit mode) must be true before
        // updateDeleteButton() runs, or the button would stay in its old state.
        dragController.startDrag(this);
        MainActivity.isDragging = true;
        MainActivity.needsRefresh = true;
        updateDeleteButton();

        // Create a start animator that will end up as a positive bounce back effect.
        LauncherUtils.createScaleAnimator(this, 1.2f, 1f, 0).start();

        // Hide the origin view of the hover button.
        this.setVisibility(INVISIBLE);

        // Save clip data and create the event
        CharSequence originalCellName = ((CustomCellView) v).textView.getText();
        // The clip carries only the label text. No local state is passed, so all drag state lives
        // in dragController and the static MainActivity flags.
        ClipData.Item item = new ClipData.Item(originalCellName);

        // The shadow is a 1.2x snapshot of the pressed view.
        startDrag(new ClipData(originalCellName, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item),
                new CellDragShadow(v), null, 0);

        // Returning true consumes the long press, so no click is performed after it.
        return true;
    }

    /**
     * Drag event-handler for cells.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        boolean fallThrough = true;
        // A NullPointerException anywhere in the handling is logged, and the method still returns
        // fallThrough. That value is true unless a hidden cell declined the drag.
        try {
            switch (event.getAction()) {


                // The drag has started. Hidden cells ignore it, others update their delete button.
                case DragEvent.ACTION_DRAG_STARTED:
                    if (this.isHidden) {
                        // Returning false to ACTION_DRAG_STARTED means this view gets no further
                        // location, drop or end events for this drag.
                        fallThrough = false;
                        break;
                    } else {
                        updateDeleteButton();
                    }
                    break;


                // Common action to both hover and regular cells. Whenever the drag moves, we check the bounds.
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Moves are forwarded only while drag is enabled, no folder is open and a drag
                    // is flagged. An open folder therefore freezes rearranging on the pages behind
                    // it.
                    if (DragController.isDragEnabled() &&
                            dragController.folderView == null && MainActivity.isDragging) {
                        dragController.onDragMove((int) event.getX(), (int) event.getY(), this);
                    }
                    break;



                // User dropped hover cell on another cell.
                case DragEvent.ACTION_DROP:
                    Log.d("CustomCellDrop", LauncherUtils.actionName(event.getAction())
                            + "  x:  " + event.getX() + " y: " + event.getY());
                    // A drop on an empty slot moves the dragged app to the end of this page.
                    // endDrag still runs afterwards.
                    if (isEmpty) {

                        // The hover was dropped on an empty cell of this page.
                        dragController.moveToPageEnd(rowIndex);
                    }
                    if (MainActivity.isDragging) {
                        dragController.endDrag();
                    }
                    break;


                // Issued to all views when the drag operation ends.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (this.isFolder) {
                        // The folder preview's adapter is notified on a later message, after this
                        // drag-end dispatch. This is skipped while a folder view is open.
                        if (dragController.folderView == null) {

                            // refresh the gridview adapter once the drag is over
                            this.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((FolderAdapter) gridView.getAdapter()).notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    break;


                // The drag left this cell. Scale the hovered cell back and reset the timers.
                case DragEvent.ACTION_DRAG_EXITED:
                    if (dragController.hoverCell != null) {
                        LauncherUtils.createScaleAnimator(dragController.hoverCell, 1.3f, 1f, 100).start();
                    }
                    dragController.hoverCell = null;
                    // Leaving an empty slot resets only pageTime. Leaving a filled cell resets
                    // hoverTime and moveTime.
                    if (isEmpty) {
                        dragController.pageTime = 0;
                    } else {
                        dragController.hoverTime = 0;
                        dragController.moveTime = 0;
                    }
                    break;
            }
        } catch (NullPointerException e) {
            ErrorLogger.log(e);
        }
        return fallThrough;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A finger lift while a drag is still flagged ends the drag here. The event is then
        // dispatched as usual.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && MainActivity.isDragging) {
            // This could happen in certain rare and obscure cases, where a drop does not trigger
            // a the drop and drag end events.
            Log.d("dispatchTouchEvent", "rescue");
            dragController.endDrag();
        }
        return super.dispatchTouchEvent(event);
    }


    /*
    Helper methods
     */

    /**
     * cell delete button is visible only if cell isn't a folder, empty, hidden or a system app
     */
    public void updateDeleteButton() {
        try {
            // isEmpty and isFolder are tested before cell.apps.get(0), so empty groups never reach
            // the index. An index error is logged and leaves the button as it was.
            if (isEmpty || isFolder || cell.apps.get(0).isSystemApp || isHidden) {
                removeButton.setVisibility(GONE);
            } else {
                removeButton.setVisibility(VISIBLE);
            }
        } catch (IndexOutOfBoundsException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * This is a listener that is for the delete button that sits in the top right corner of custom
     * cells in edit mode.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ACTION_DELETE with a package: URI asks the system to uninstall the group's first
                // app. If no activity handles it, the failure is only logged.
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + cell.apps.get(0).packageName));
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ErrorLogger.log(e);
            }
        }
    };


    /**
     * Drag shadow that draws a snapshot of the cell scaled up by 1.2.
     */
    private static class CellDragShadow extends View.DragShadowBuilder {

        public CellDragShadow(View view) {
            super(view);
            // Example: a 100 x 120 px cell gives a 120 x 144 px shadow, touched at its centre (60,
            // 72).
            shadowWidth = (int) (view.getWidth() * 1.2f);
            shadowHeight = (int) (view.getHeight() * 1.2f);
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
            try {
                dragImage = new BitmapDrawable(Bitmap.createBitmap(view.getDrawingCache()));
            } finally {
                view.setDrawingCacheEnabled(false);
            }
            view.setDrawingCacheEnabled(false);
        }

        /**
         * Defines the size of the shadow, to be used later on the program. This is the shadow of
         * the drag.
         */
        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // The snapshot is stretched to the scaled size when drawn.
            dragImage.setBounds(0, 0, shadowWidth, shadowHeight);
            outShadowSize.set(shadowWidth, shadowHeight);
            outShadowTouchPoint.set(shadowWidth / 2, shadowHeight / 2);
        }

        /**
         * Draws the shadow on the screen according to the above-defined measurements.
         */
        @Override
        public void onDrawShadow(Canvas canvas) {
            dragImage.draw(canvas);
        }

        int shadowWidth, shadowHeight;
        /**
         * dragImage is static, so it holds the snapshot of the most recently built shadow.
         */
        private static Drawable dragImage;
    }

}
