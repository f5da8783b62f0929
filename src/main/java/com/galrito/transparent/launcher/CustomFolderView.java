package com.galrito.transparent.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrito.transparent.R;

/**
 * Enlarged view of a folder cell, opened from a CustomCellView. While open, it is referenced from
 * dragController.folderView, which show() sets and hide() clears.
 */
public class CustomFolderView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    GridView gridView;
    TextView titleView;
    EditText nameEditor;
    ImageView renameButton;
    FrameLayout editWrapper;


    AppGroup cell;
    int cellIndex, rowIndex;
    DragController dragController;

    // there is only one folder open at a time, so this is a safe reference.
    int[] position;

    public CustomFolderView(final Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.cellStyle);
        initViews(context);
    }

    private void initViews(final Context context) {
        this.setHapticFeedbackEnabled(false);

        inflate(context, R.layout.cell_enlarge_folder, this);

        titleView = (TextView) findViewById(R.id.text);
        gridView = (GridView) findViewById(R.id.grid_in_cell);
        nameEditor = (EditText) findViewById(R.id.edit_text);
        renameButton = (ImageView) findViewById(R.id.folder_name_x);
        editWrapper = (FrameLayout) findViewById(R.id.edit_folder_wrapper);
        // The context must be a MainActivity, because it is cast without checking.
        dragController = ((MainActivity) context).dragController;
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public boolean onLongClick(View v) {

        // Do nothing, just consume the long click.
        return true;
    }


    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {

            // User dropped the hover button on the folder
            case DragEvent.ACTION_DROP:
                // A drop on the folder clears all three drag timers before ending the drag. true
                // is returned for every action, so the folder keeps receiving drag events.
                dragController.hoverTime = 0;
                dragController.moveTime = 0;
                dragController.pageTime = 0;
                if (MainActivity.isDragging) {
                    dragController.endDrag();
                }
                break;
        }
        return true;
    }

    /**
     * Expand, dim background and show the folder as needed with animation and edit mode looks.
     */
    public static void openFolder(MainActivity activity, View view) {

        // 1. create view and add it to it's pager.

        CustomFolderView folderView = (CustomFolderView) activity.getLayoutInflater().inflate(R.layout.enlarge_folder_cell,
                (FrameLayout) activity.findViewById(R.id.pager_container),
                false);
        ((ViewGroup) activity.findViewById(R.id.pager_container)).addView(folderView);

        // Calculate position for animation transitions
        int[] position = new int[2];
        // position is a fresh array, so show() can shift it in place without touching anything the
        // cell holds.
        view.getLocationOnScreen(position);
        folderView.show(activity, (CustomCellView) view, position);
    }


    /**
     * Scale and show the folder with the provided data.
     */
    public void show(final MainActivity activity, final CustomCellView cellView, int[] origin) {
        // Swiping and the pager itself both stay locked while the folder is open. hide() unlocks
        // both.
        activity.mainPager.setSwipeEnabled(false);

        // This is set first, so drag handling on the cells sees the folder as open from here on.
        dragController.folderView = this;
        rowIndex = cellView.rowIndex;
        cellIndex = cellView.cellIndex;


        // Either user clicked on stuff or tapped from the edit mode.
        if (MainActivity.needsRefresh) {
            enableEditing();
        } else {
            disableEditing();
        }

        // then hide pager
        activity.cellGridManager.fadeOutPage(rowIndex);

        // then set cell data to folder
        cell = cellView.cell;
        titleView.setText(cell.title);
        // Folder tiles use the full cell size of the pages.
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(MainActivity.cellWidth, MainActivity.cellHeight);

        // Resize grid view to 3x3 of 1:1 ratio.
        final RelativeLayout.LayoutParams folderParams = (LayoutParams) gridView.getLayoutParams();
        // Both sides use cellHeight, which makes the grid square: with cellHeight 150 it is 450 x
        // 450.
        folderParams.width = MainActivity.cellHeight * 3;
        folderParams.height = MainActivity.cellHeight * 3;
        gridView.setLayoutParams(folderParams);
        gridView.setAdapter(new FolderAdapter(activity, params, cell, true));

        // If getBackground returns something other than null, we can set it's color
        GradientDrawable gradientDrawable = (GradientDrawable) gridView.getBackground();
        if (gradientDrawable != null) {
            gradientDrawable.setColor(getResources().getColor(R.color.strip_color));
        } else {
            gridView.setBackgroundColor(getResources().getColor(R.color.strip_color));
        }

        // save final animation destination as field for use in shrinking the folder as well.
        position = origin;

        // subtly change the position so it is centered to displayed cell.
        position[0] -= MainActivity.cellWidth * 1.8;
        // With cellWidth 100 and cellHeight 120, the origin moves 180 left and 240 up. Compound
        // assignment truncates to int: cellWidth 77 shifts x by 138.6, stored as (int)(x - 138.6).
        position[1] -= MainActivity.cellHeight * 2;

        // place the folder at 20% scale, then animate the scale and reposition.
        int toX = position[0];
        int toY = position[1];
        // This call has no duration, so the folder sits at 20% scale at the target before the 600
        // ms grow below starts.
        LauncherUtils.createTranslateUniformScaleAnimator(this, 0, 0, toX, toY, 0.2f).start();

        // once animation is done, enable drag again.
        AnimatorSet set = LauncherUtils.createTranslateScaleAnimator(this, 600, 0, toX, 1, toY, 1, 0.2f, 1);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dragController.setDragEnabled(true);
                // The page may have moved during the grow, so the cell is measured again. The
                // vertical shift becomes 2.6 cell heights instead of 2: 312 px instead of 240 px
                // for 120 px cells.
                int[] cellPosition = new int[2];
                cellView.getLocationOnScreen(cellPosition);

                activity.cellGridManager.resetAllCells();

                // Update the position of the cell that was clicked (in case it moved). This will be used for shrinking after.
                position = cellPosition;
                position[0] -= MainActivity.cellWidth * 1.8;
                position[1] -= MainActivity.cellHeight * 2.6;
            }
        });

        set.start();

        // fade out other UI
        LauncherUtils.createFadeAnimator(activity.stripBar, 600, 0, 1, 0).start();
        LauncherUtils.createFadeAnimator(activity.pageIndicator, 600, 0, 1, 0).start();

        // lock main navigation
        activity.mainPager.setEnabled(false);
    }

    /**
     * Removes the folder view itself with animation. Then unlock screen and fade other ui back in.
     */
    public void hide(final MainActivity activity) {
        activity.mainPager.setSwipeEnabled(true);

        // scale down to origin cell scale. Always use position as world could be moving.
        AnimatorSet set = LauncherUtils.createTranslateUniformScaleAnimator(
                this, 600, 0, position[0], position[1], 0);

        final CustomFolderView folderView = this;
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is detached only when the shrink ends. dragController.folderView is
                // cleared immediately below, so during the shrink the pages already treat the
                // folder as closed.
                dragController.setDragEnabled(true);

                ((ViewGroup) getParent()).removeView(folderView);
                activity.cellGridManager.resetAllCells();
            }
        });
        set.start();

        // scale back ui controls at ending point
        LauncherUtils.createFadeAnimator(activity.stripBar, 600, 100, 0, 1).start();
        LauncherUtils.createFadeAnimator(activity.pageIndicator, 600, 100, 0, 1).start();

        activity.mainPager.setEnabled(true);
        activity.cellGridManager.fadeInPage(rowIndex);
        dragController.folderView = null;
    }

    /**
     * Lets the user edit the folder name and saves the change in the folder data and view.
     */
    public void startRename() {
        String name = titleView.getText().toString();
        titleView.setVisibility(GONE);
        nameEditor.setText(name);
        nameEditor.setVisibility(VISIBLE);
        nameEditor.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameEditor, InputMethodManager.SHOW_IMPLICIT);

        nameEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String name = v.getText().toString();

                    // make sure the user does not input an empty name.
                    if (name.length() > 0) {
                        cell.title = name;
                        titleView.setText(name);
                    }
                    // The editor closes whether or not the name was accepted. An empty name leaves
                    // the title and cell.title unchanged.
                    nameEditor.setVisibility(GONE);
                    titleView.setVisibility(VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning true consumes Done or Enter, so the editor's default action
                    // handling does not run after this.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Edit mode makes the name area clickable and shows the rename button. disableEditing()
     * reverts both.
     */
    public void enableEditing() {
        editWrapper.setClickable(true);
        renameButton.setVisibility(VISIBLE);
        editWrapper.setBackgroundColor(getResources().getColor(R.color.grey_editFolder));
    }

    public void disableEditing() {
        editWrapper.setClickable(false);
        renameButton.setVisibility(GONE);
        editWrapper.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
