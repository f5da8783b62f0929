/*
 * Runs the launcher home screen: a paged grid of app groups over a camera preview that can show
 * through it, with an optional PIN lock. onCreate reads cached device facts, loads or builds the
 * layout, and picks one of four layouts. It then refreshes the layout on a worker thread and
 * finishes setup on the UI thread. The pages list is the shared model: loadApps fills it,
 * reloadApps and refreshPages redraw from it, and onStop saves it. While lockScreenActive is set,
 * a PIN pager covers the home views until getInputPass accepts four digits.
 */
package com.galrito.transparent.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galrito.transparent.R;
import com.galrito.transparent.lockscreen.ChangePasswordActivity;
import com.galrito.transparent.lockscreen.PinPage;
import com.galrito.transparent.lockscreen.PinPagerAdapter;
import com.galrito.transparent.system.ErrorLogger;
import com.galrito.transparent.system.MyApplication;
import com.galrito.transparent.system.PrefsActivity;
import com.galrito.transparent.system.ScreenReceiver;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    final String tag = getClass().getSimpleName();
    StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Keys passed to the ad and analytics SDKs in onCreate.
     */
    final String mobileCoreKey = "YOUR_MOBILECORE_DEV_HASH";
    final String startAppId = "YOUR_STARTAPP_APP_ID";
    final String flurryKey = "YOUR_FLURRY_API_KEY";
    /**
     * Preference keys for the device facts that saveSettings caches and loadSettings reads back.
     */
    final String keyPagerWidth = "pagerWidth";
    final String keyPortrait = "portrait";
    final String keyPhoneCapable = "phoneCapable";
    final String keyFrontCamera = "supprtFrontCamera";
    final String keyRearCamera = "supportRearCamera";
    final String keyFlash = "supportFlash";
    /**
     * Stored as 0 until saveSettings writes 10; loadSettings treats 0 as a first run.
     */
    final String keyHeightStatus = "heightStatus";
    final String keyCellWidth = "cell_width";
    final String keyCellHeight = "cell_height";
    public List<ResolveInfo> activities;
    /**
     * Used as a fraction of full opacity: applyTransparency multiplies it by 255 before setting
     * the camera frame's foreground alpha.
     */
    static float overlayAlpha;
    /**
     * Static so other classes, such as MyViewPager reading isDragging and pagerWidth, can use them
     * without an activity reference. They also outlive this activity within the process.
     */
    public static boolean portrait, frontCamera, rearCamera, needsRefresh, isDragging, keepPage,
            refreshPending, firstRun, transparent;
    public static int cellsPerPage;
    public static int gridColumns;
    boolean phoneCapable, lockScreenActive, flashSupported;
    int orientation;
    public static int pagerWidth, cellWidth, cellHeight;
    MyViewPager mainPager;
    public PagePagerAdapter pagerAdapter;
    public DragController dragController;
    public ArrayList<ArrayList<AppGroup>> pages;
    PackageManager packageManager;
    SharedPreferences prefs;
    Context appContext;
    CameraPreview cameraView;
    FrameLayout cameraFrame;
    LinearLayout stripBar;
    CirclePageIndicator pageIndicator;
    public ViewPager lockPager;
    /**
     * Counts resumes while unlocked; onResume shows an interstitial on the 50th and starts again
     * from 0.
     */
    private int resumeCount;
    public CellGridManager cellGridManager;
    private BroadcastReceiver screenReceiver = null;
    /**
     * Digits typed on the PIN pad, one per tap, cleared after each four-digit check, on restart
     * while locked, and on a repeated lock request.
     */
    StringBuilder passInput = new StringBuilder();
    /**
     * Per instance, so the low-battery notification is attempted once per activity, not on every
     * applyTransparency call.
     */
    private boolean lowBatteryNotified;
    /**
     * The built-in entries by label, each with the intent that opens it.
     */
    Map<String, Intent> featureProvider = LauncherUtils.featureIntents();

    /**
     * Order matters here. loadSettings must run before setContentView because the layout is chosen
     * from the telephony and camera flags. loadApps must run before the adapter is built, since
     * the adapter takes pages.size(). The camera views must exist before applyTransparency,
     * and the pager, strip and indicator must exist before showLockScreen hides them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //init flurry
        FlurryAgent.init(this, flurryKey);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        appContext = this;

        //init GA
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            GoogleAnalytics.getInstance(appContext).enableAutoActivityReports(getApplication());
        }

        //init startapp
        StartAppSDK.init(this, startAppId, false);

        //init mobilecore
        MobileCore.init(this, mobileCoreKey, MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);

        ((MyApplication) getApplication()).setMainActivity(this);
        // With readAgain false, the XML defaults are applied only if this has never run before, so
        // later user changes are kept.
        try {
            PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        } catch (Resources.NotFoundException e) {
            ErrorLogger.log(e);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        packageManager = getPackageManager();

        //load settings from shared prefs
        loadSettings();
        loadApps();

        cellGridManager = new CellGridManager(this);
        dragController = new DragController(this);


        // Four layouts cover telephony by camera. A camera layout is chosen when either a rear or
        // a front camera was found.
        if (phoneCapable) {
            if (rearCamera || frontCamera) {
                setContentView(R.layout.main_layout);
                // When the interstitial is confirmed, a second ad is shown and the next one is
                // loaded.
                MobileCore.showInterstitial(MainActivity.this, new CallbackResponse() {
                    public void onConfirmation(CallbackResponse.TYPE type) {
                        startAppAd.showAd();
                        startAppAd.loadAd();

                    }
                });
            } else {
                setContentView(R.layout.main_layout_no_camera);
                MobileCore.showInterstitial(MainActivity.this, new CallbackResponse() {
                    public void onConfirmation(CallbackResponse.TYPE type) {
                        startAppAd.showAd();
                        startAppAd.loadAd();
                    }
                });
            }
            FlurryAgent.onStartSession(this);
        } else {
            if (rearCamera || frontCamera) {

                setContentView(R.layout.main_layout_no_call);
            } else {

                setContentView(R.layout.main_layout_no_call_no_camera);
            }
            MobileCore.showInterstitial(MainActivity.this, new CallbackResponse() {
                public void onConfirmation(CallbackResponse.TYPE type) {
                    startAppAd.showAd();
                    startAppAd.loadAd();
                }
            });
            FlurryAgent.onStartSession(this);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A null title leaves the toolbar showing only its menu items.
        getSupportActionBar().setTitle(null);

        mainPager = (MyViewPager) findViewById(R.id.view_pager);
        // The adapter keeps the page count given here; refreshTask updates it after the model
        // changes.
        pagerAdapter = new PagePagerAdapter(getSupportFragmentManager(), pages.size());
        mainPager.setAdapter(pagerAdapter);
        // Keeps up to 15 pages on each side of the current one attached instead of destroying
        // them.
        mainPager.setOffscreenPageLimit(15);

        stripBar = (LinearLayout) findViewById(R.id.strip_bar);
        cameraFrame = (FrameLayout) findViewById(R.id.camera_preview);
        // The preview always sits in the frame; applyTransparency only toggles its visibility and
        // the frame's foreground alpha.
        cameraView = new CameraPreview(appContext, false);
        cameraFrame.addView(cameraView);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circles);
        // The listener is given to the indicator rather than the pager, because setViewPager makes
        // the indicator the pager's listener and it passes events on.
        pageIndicator.setOnPageChangeListener(pageChangeListener);
        pageIndicator.setViewPager(mainPager);


        if (prefs.getBoolean("lockScreen", false)) {
            enforceLockScreen();
            // Lets the activity show over the keyguard, so the app's own PIN pad is what the user
            // meets.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        applyTransparency();


        // The layout refresh runs off the UI thread, so onCreate returns before it finishes; the
        // drag listener and the receiver are then set on the UI thread, through the pager.
        new Thread(initTask).start();
    }

    /**
     * Runs once from onCreate. The drag listener goes on the content root so drags released
     * outside the pagers still reach rootDragListener.
     */
    Runnable initTask = new Runnable() {
        @Override
        public void run() {

            LauncherUtils.refreshLayout(MainActivity.this, packageManager,
                    pages);

            mainPager.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(android.R.id.content).setOnDragListener(rootDragListener);

                    // Registered only here, once per activity; onDestroy unregisters it.
                    registerScreenReceiver();
                }
            });
        }
    };
    /**
     * Same refresh as initTask without the one-time setup; reloadApps starts it on a new thread
     * each time.
     */
    Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            LauncherUtils.refreshLayout(MainActivity.this, packageManager,
                    pages);

        }
    };
    /**
     * Posted to the pager so it runs on the UI thread. It resizes the adapter to the current pages
     * list and redraws every cell from the model.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            pagerAdapter.setPageCount(pages.size());
            cellGridManager.resetAllCells();
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();

        // The app list is refreshed on every restart, locked or not, since apps may have been
        // installed or removed while stopped.
        reloadApps();

        if (!lockScreenActive) {

            // Only with a rear camera, since saveSettings forces transparency off otherwise. This
            // also repeats the battery check.
            if (rearCamera) {
                applyTransparency();
            }

            if (needsRefresh) {
                cellGridManager.hideAllCells();
                needsRefresh = false;
            }
        } else {
            // Discards any half-typed PIN so the user starts from an empty entry.
            passInput.delete(0, passInput.length());
        }
    }

    /**
     * Ends a running drag when it leaves the pagers or is dropped outside them.
     */
    View.OnDragListener rootDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent e) {

            boolean dragReturn = true;
            int action = e.getAction();

            if (action == DragEvent.ACTION_DRAG_EXITED || action == DragEvent.ACTION_DROP) {
                Log.d("rootViewDrop", LauncherUtils.actionName(e.getAction()) + "  x:  " + e.getX() + " y: " + e.getY());
                if (isDragging) {
                    // The drop point is recorded first, so endDrag has a position to work from.
                    dragController.setDownPosition(e.getX(), e.getY());
                    dragController.endDrag();
                }
                // Returning false for exit and drop tells the framework this view did not consume
                // the event.
                dragReturn = false;
            }

            return dragReturn;
        }
    };


    @Override
    public void onStart() {

        // From ICE_CREAM_SANDWICH on, enableAutoActivityReports in onCreate reports start and
        // stop. Older versions report by hand here and in onStop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            startAppAd.onResume();
            // While locked, only the PIN pages are redrawn; the home grid state is left as it is.
            if (!lockScreenActive) {
                resumeCount++;
                // Example: with resumeCount at 49, the next unlocked resume makes it 50, shows the
                // ad and resets it to 0.
                if ((resumeCount) == 50) {
                    resumeCount = 0;
                    LauncherUtils.showInterstitialAd(this);
                }
                // An open folder is either refreshed out of edit mode, when the model changed, or
                // closed.
                if (dragController.folderView != null) {

                    if (needsRefresh) {
                        ((FolderAdapter) dragController.folderView.gridView.getAdapter()).notifyDataSetChanged();
                        dragController.folderView.disableEditing();
                        cellGridManager.hideAllCells();
                        needsRefresh = false;

                    } else {
                        dragController.folderView.hide(this);
                    }

                } else {
                    // Without an open folder, home returns to page 0 unless keepPage asked to
                    // stay. keepPage is cleared just below, so it covers one resume only.
                    if (!keepPage) {
                        mainPager.setCurrentItem(0);
                    }
                }
                keepPage = false;

            } else {
                ((ViewPager) findViewById(R.id.lock_page)).getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

        startAppAd.onPause();
        // The layout is saved on every stop, so the next loadApps can restore it.
        LauncherUtils.saveLayout(getApplication(), pages);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }
        FlurryAgent.onEndSession(this);

    }

    // Wraps around to the other end when dragging past the first or last page
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        private int currentState, previousState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

        }

        // Scroll states are only tracked while on the first or last page.
        @Override
        public void onPageScrollStateChanged(int state) {

            // Example: with 3 pages, a drag on page 2 that cannot move goes straight from DRAGGING
            // to IDLE, and the pager jumps to page 0. A drag that does move passes through
            // SETTLING, so there is no jump.
            int currentPage = mainPager.getCurrentItem();

            if (currentPage == pagerAdapter.pageCount - 1 || currentPage == 0) {
                previousState = currentState;
                currentState = state;

                if (previousState == ViewPager.SCROLL_STATE_DRAGGING && currentState == ViewPager.SCROLL_STATE_IDLE) {

                    int jumpPage;
                    if (currentPage == 0) {
                        jumpPage = pagerAdapter.pageCount - 1;
                    } else {
                        jumpPage = 0;
                    }
                    mainPager.setCurrentItem(jumpPage);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the application's reference so it no longer points at a destroyed activity.
        super.onDestroy();

        ((MyApplication) getApplication()).setMainActivity(null);

        // Nulling the field after unregistering keeps a second call from unregistering twice.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

    }

    @Override
    public void onBackPressed() {
        // While locked, back does nothing. super is never called here, so back never finishes this
        // activity.
        if (!lockScreenActive) {

            // Checked in order: end a drag, then refresh or close an open folder, then hide cells
            // after a model change, else reload the app list.
            if (isDragging) {

                dragController.endDrag();
            } else if (findViewById(R.id.folder) != null) {

                if (needsRefresh) {

                    ((FolderAdapter) dragController.folderView.gridView.getAdapter()).notifyDataSetChanged();
                    dragController.folderView.disableEditing();
                    cellGridManager.hideAllCells();
                    needsRefresh = false;

                } else {
                    dragController.folderView.hide(this);
                }
            } else if (needsRefresh) {
                needsRefresh = false;
                cellGridManager.hideAllCells();
            } else {
                reloadApps();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (lockScreenActive) {

            // The menu key is swallowed while locked, so the options menu cannot open over the PIN
            // pad. AppCompat gives it to the toolbar before onKeyDown, so it is caught here.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_activity_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_prefernces:
                startActivity(new Intent(this,
                        PrefsActivity.class));
                FlurryAgent.logEvent("menu_prefs");
                break;
            case R.id.action_wallpaper:
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "Select Wallpaper"));
                FlurryAgent.logEvent("menu_wallpaper");
                break;
            case R.id.app_rate:
                LauncherUtils.openMarketPage(this, getPackageName());
                FlurryAgent.logEvent("menu_rate");
                break;
            case R.id.action_Settings:
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                FlurryAgent.logEvent("menu_settings");
                break;

        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    private void loadApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Every activity that can be started from a launcher, used to build pages when there is no
        // usable saved layout.
        activities = packageManager.queryIntentActivities(mainIntent, 0);

        // An existing in-memory model wins over the saved one.
        if (pages == null) {
            pages = LauncherUtils.loadLayout(this.getApplication());
        }
        // No saved layout: pages are built from the installed activities and saved at once, so the
        // next start loads them.
        if (pages == null) {
            pages = new ArrayList<ArrayList<AppGroup>>();
            LauncherUtils.buildPages(this, activities, pages);
            LauncherUtils.saveLayout(this.getApplication(), pages);

        } else if ((pages.get(0).get(0).apps.size() == 0) && LauncherUtils.isPageEmpty(pages.get(0))) {
            // A saved layout whose first page holds nothing is rebuilt the same way as a missing
            // one.
            pages = new ArrayList<ArrayList<AppGroup>>();
            LauncherUtils.buildPages(this, activities, pages);
            LauncherUtils.saveLayout(this.getApplication(), pages);
        }
    }

    private void loadSettings() {

        cellsPerPage = getResources().getInteger(R.integer.cell_per_screen);
        gridColumns = getResources().getInteger(R.integer.grid_columns);

        transparent = prefs.getBoolean("transparent", false);

        // First run: device facts are probed and cached. Later runs read them from prefs, with
        // true as the default for each flag.
        if ((prefs.getInt(keyHeightStatus, 0)) == 0) {
            firstRun = true;
            portrait = LauncherUtils.isPortrait(this);
            phoneCapable = LauncherUtils.hasTelephony(this);
            rearCamera = LauncherUtils.hasCamera(packageManager);
            // The front camera is only probed or read when there is no rear camera; otherwise
            // frontCamera keeps its current static value.
            if (!rearCamera) {
                frontCamera = LauncherUtils.hasFrontCamera(packageManager);
            }
            flashSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            // Width in pixels of the default display, used later by MyViewPager for its edge
            // zones.
            pagerWidth = getWindowManager().getDefaultDisplay().getWidth();
            saveSettings();

        } else {

            pagerWidth = prefs.getInt(keyPagerWidth, -1);
            portrait = prefs.getBoolean(keyPortrait, true);
            phoneCapable = prefs.getBoolean(keyPhoneCapable, true);
            rearCamera = prefs.getBoolean(keyRearCamera, true);
            if (!rearCamera) {
                frontCamera = prefs.getBoolean(keyFrontCamera, true);
            }
            flashSupported = prefs.getBoolean(keyFlash, true);

            // Read only on later runs; a first run leaves both as they are.
            cellWidth = prefs.getInt(keyCellWidth, 0);
            cellHeight = prefs.getInt(keyCellHeight, 0);
        }


        if (portrait) {
            orientation = Configuration.ORIENTATION_PORTRAIT;

        } else {
            orientation = Configuration.ORIENTATION_UNDEFINED;
        }
    }

    private void saveSettings() {

        // Without a rear camera, transparency is turned off, and the "transparent" pref is written
        // back so it stays off.
        if (!rearCamera) {
            transparent = false;
        }
        prefs.edit().
                putInt(keyPagerWidth, pagerWidth).
                putInt(keyHeightStatus, 10).
                putBoolean(keyPortrait, portrait).
                putBoolean(keyPhoneCapable, phoneCapable).
                putBoolean(keyRearCamera, rearCamera).
                putBoolean(keyFrontCamera, frontCamera).
                putBoolean(keyFlash, flashSupported).
                putBoolean("transparent", transparent).
                apply();
    }

    public void bottomDrawerClick(View view) {
    }

    void applyTransparency() {
        int visible = View.GONE;
        float alpha = 0;
        if (transparent) {

            // Index 0 of the returned array is compared as the battery level. Below 15 the preview
            // stays hidden and the overlay alpha stays 0.
            if (LauncherUtils.getBatteryLevelAndStatus(appContext)[0] < 15) {

                showLowBatteryNotification();

            } else {
                alpha = overlayAlpha;
                visible = View.VISIBLE;
            }

        }
        cameraView.setVisibility(visible);
        // Example: an alpha of 0.5 gives (int) 127.5, so 127.
        cameraFrame.getForeground().setAlpha((int) (alpha * 255));
    }

    private void showLowBatteryNotification() {
        if (!lowBatteryNotified) {
            try {
                // Set before building, so a failure still counts as the one attempt.
                lowBatteryNotified = true;
                Notification status = new NotificationCompat.Builder(this).setContentTitle("transparent").setContentText("Low battery, please charge to enable transparency")
                        .setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0)).build();

                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 0, so a repeated notification replaces the earlier one.
                nm.notify(0, status);
            } catch (NullPointerException e) {
                ErrorLogger.log(e);
                // If building or posting throws NullPointerException, the same message is shown as
                // a toast instead.
                Toast.makeText(this, "Low battery, please charge to enable transparency", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each call starts a new thread running reloadTask, which refreshes the pages model off the UI
     * thread.
     */
    public void reloadApps() {
        new Thread(reloadTask).start();
    }

    public void refreshPages() {

        // Does nothing before onCreate has set mainPager. Posting lets callers on other threads
        // reach refreshTask on the UI thread.
        if (mainPager != null) {
            mainPager.post(refreshTask);
        }
    }

    /**
     * Called by DragController once the dragged cell is back in place; the pages are drawn again
     * from the model.
     */
    public void onDragEnded() {
        cellGridManager.resetAllCells();
    }

    public void stripClicked(View view) {
        LauncherUtils.launchQuickAction(this, view);

    }

    public void editFolder(View view) {

        dragController.folderView.startRename();
    }

    /**
     * Acts only when the lockScreen pref is on. If already locked, only the typed digits are
     * cleared; if passValue is missing or "0", the password screen opens instead of the lock.
     */
    public void enforceLockScreen() {
        if (prefs.getBoolean("lockScreen", false)) {
            android.provider.Settings.System.putInt(getContentResolver(), "lockscreen_sounds_enabled", 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            if (lockScreenActive) {
                passInput.delete(0, passInput.length());
            } else if ("0".equals(prefs.getString("passValue", "0"))) {
                startActivity(new Intent(this, ChangePasswordActivity.class));
            } else {
                showLockScreen();
            }
        }
    }

    private void showLockScreen() {

        try {
            setFullscreen(true);
            // The lock pager is created once and reused. Its adapter is replaced on each lock, and
            // it is added to the root only when detached, since a successful unlock removes it.
            if (lockPager == null) {
                lockPager = new ViewPager(this);
                lockPager.setId(R.id.lock_page);
                lockPager.setBackgroundDrawable(getResources().getDrawable(R.drawable.lock_scr));
            }
            lockPager.setAdapter(new PinPagerAdapter(getSupportFragmentManager(), 2, true));
            if (lockPager.getParent() == null) {
                ((ViewGroup) findViewById(R.id.root)).addView(lockPager, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Opens on page 1 of the two pages the adapter is given.
            lockPager.setCurrentItem(1);
            lockScreenActive = true;
            // The home views exist only after onCreate has found them, so they are hidden only
            // when mainPager is set.
            if (mainPager != null) {
                mainPager.setVisibility(View.GONE);
                stripBar.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public void getInputPass(final View view) {
        // Each key's tag is one character. The first adapter page redraws its circles to match the
        // new length.
        passInput.append(view.getTag());
        int inputLen = passInput.length();
        final View pinPage = ((PinPage) ((PinPagerAdapter) lockPager.getAdapter()).pages.get(0)).fillCircles(inputLen);
        // The check waits 100 ms, so the fourth filled circle is visible first.
        if (inputLen == 4) {

            pinPage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //check entered password against saved password
                    if (LauncherUtils.checkPassword(prefs, passInput)) {
                        // Unlocked: fullscreen is cleared, the lock pager fades out and is removed
                        // from the root when the fade ends, and the home views fade back in.
                        lockScreenActive = false;
                        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                        setFullscreen(false);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ((ViewGroup) findViewById(R.id.root)).removeView(lockPager);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        lockPager.startAnimation(fadeOut);
                        mainPager.setVisibility(View.VISIBLE);
                        mainPager.startAnimation(fadeIn);
                        stripBar.setVisibility(View.VISIBLE);
                        pageIndicator.setVisibility(View.VISIBLE);
                    } else {

                        // Wrong PIN: a 500 ms vibration, a shake of the circle row, and all four
                        // circles reset to empty.
                        LauncherUtils.vibrate(appContext, 500);
                        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.shake_circles);
                        pinPage.findViewById(R.id.circels).startAnimation(animation);
                        ((ImageView) pinPage.findViewById(R.id.circle1)).setImageResource(R.drawable.blue_circle);
                        ((ImageView) pinPage.findViewById(R.id.circle2)).setImageResource(R.drawable.blue_circle);
                        ((ImageView) pinPage.findViewById(R.id.circle3)).setImageResource(R.drawable.blue_circle);
                        ((ImageView) pinPage.findViewById(R.id.circle4)).setImageResource(R.drawable.blue_circle);
                    }
                    // Cleared after success or failure, so the next entry starts from nothing.
                    passInput.delete(0, passInput.length());
                }
            }, 100);
        }
    }

    private void registerScreenReceiver() {
        // Screen on and off broadcasts reach only receivers registered at runtime, hence
        // registration here rather than in the manifest.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenFilter);
    }

    private void setFullscreen(boolean enable) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (enable) {
            // Only the FLAG_FULLSCREEN bit changes; the other window flags are kept.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setAttributes(attrs);
    }
}
