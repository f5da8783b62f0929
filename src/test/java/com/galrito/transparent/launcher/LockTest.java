/*
 * Tests the lock screen and the PIN settings, which live in the default shared preferences under
 * lockScreen and passValue. prefs writes them before start, toggleInPreferences flips them through
 * a real PrefsActivity, and screenOff sends the broadcast that locks. The PIN is typed on the
 * keypad in the lock pager's first page, and assertLocked checks the full locked state, including
 * that the menu key is ignored.
 */
package com.galrito.transparent.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrito.transparent.R;
import com.galrito.transparent.lockscreen.ChangePasswordActivity;
import com.galrito.transparent.lockscreen.PinPagerAdapter;
import com.galrito.transparent.system.PrefsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LockTest extends LauncherTest {

    private void prefs(boolean lock, String pin) {
        // commit writes synchronously, so the activity started next reads the values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("lockScreen", lock).putString("passValue", pin).commit();
    }

    /** Opens Preferences from the menu, taps the key's item there and comes back. */
    private void toggleInPreferences(String key) {
        shadowOf(activity).clickMenuItem(R.id.action_prefernces);
        Intent intent = nextStarted();
        assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());
        // The main activity is paused and stopped as when another activity covers it; restart and
        // resume later bring it back so it reads the changed preference.
        controller.pause().stop();
        PrefsActivity prefsActivity = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
        ListView list = prefsActivity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Clicking the item for the key toggles that preference.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        prefsActivity.finish();
        controller.restart().resume();
        settle();
    }

    private void screenOff() {
        // The broadcast reaches the launcher's receiver, and settle runs what it posts.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
    }

    private View pinPage() {
        return ((PinPagerAdapter) activity.lockPager.getAdapter()).pages.get(0).getView();
    }

    private void type(String pin) {
        for (char digit : pin.toCharArray()) {
            // Each keypad button is found by a tag equal to its digit.
            pinPage().findViewWithTag(String.valueOf(digit)).performClick();
        }
        pass(150);
    }

    private void assertLocked() {
        assertTrue(activity.lockScreenActive);
        // Locked means the lock pager is attached to the root and shows its page 1, while the main
        // pager, strip bar and page indicator are gone.
        assertSame(activity.findViewById(R.id.root), activity.lockPager.getParent());
        assertEquals(1, activity.lockPager.getCurrentItem());
        assertEquals(View.GONE, activity.mainPager.getVisibility());
        assertEquals(View.GONE, activity.stripBar.getVisibility());
        assertEquals(View.GONE, activity.pageIndicator.getVisibility());
        // the menu key, sent through the window, opens no menu over the lock
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
        }
        // Runs anything the key events posted before the overflow menu is checked.
        pass(0);
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).isOverflowMenuShowing());
    }

    @Test
    public void transparencyFromPreferencesIsAppliedOnRestart() {
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        start();
        // Without transparency the camera view is hidden; after the preference is toggled and the
        // activity returns, it shows.
        assertEquals(View.GONE, activity.cameraView.getVisibility());
        toggleInPreferences("transparent");
        assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
    }

    @Test
    public void changePasswordSavesOnlyFourDigits() {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText pin = screen.findViewById(R.id.new_pin);
        // The save button is the view after the PIN field in their shared parent.
        View save = ((ViewGroup) pin.getParent()).getChildAt(1);
        // Three or five digits are refused: the screen stays open and nothing is stored, so the
        // default is read.
        for (String refused : new String[]{"123", "12345"}) {
            pin.setText(refused);
            save.performClick();
            assertFalse(screen.isFinishing());
        }
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("passValue", "0"));
        // Four digits are stored as typed, and the screen closes.
        pin.setText("4321");
        save.performClick();
        assertEquals("4321", PreferenceManager.getDefaultSharedPreferences(app).getString("passValue", "0"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenOffLocks() {
        prefs(false, "1234");
        start();
        // Turning the lock on in preferences doesn't lock at once; the next screen-off does.
        toggleInPreferences("lockScreen");
        assertFalse(activity.lockScreenActive);
        screenOff();
        assertLocked();
    }

    @Test
    public void rightPinUnlocks() {
        prefs(true, "1234");
        start();
        assertLocked();
        // The right PIN clears the lock state and the input at once; the lock pager is detached
        // only after 600 ms.
        type("1234");
        assertFalse(activity.lockScreenActive);
        assertEquals(View.VISIBLE, activity.mainPager.getVisibility());
        assertEquals(View.VISIBLE, activity.stripBar.getVisibility());
        assertEquals(View.VISIBLE, activity.pageIndicator.getVisibility());
        assertEquals(0, activity.passInput.length());
        pass(600);
        assertNull(activity.lockPager.getParent());
    }

    @Test
    public void wrongPinVibratesShakesAndEmptiesTheCircles() {
        prefs(true, "1234");
        start();
        // A wrong PIN keeps the lock, vibrates for 500 ms, starts one animation on the row of
        // circles, resets every circle to the blue drawable and empties the input.
        type("1243");
        assertLocked();
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, shadowOf(pinPage().<View>findViewById(R.id.circels)).getAnimations().size());
        for (int id : new int[]{R.id.circle1, R.id.circle2, R.id.circle3, R.id.circle4}) {
            ImageView circle = pinPage().findViewById(id);
            assertEquals(R.drawable.blue_circle, shadowOf(circle.getDrawable()).getCreatedFromResId());
        }
        assertEquals(0, activity.passInput.length());
    }

    @Test
    public void startWithTheLockOnAndNoPinAsksForOne() {
        // a null PIN removes the key: none is saved
        prefs(true, null);
        start();
        // With no PIN the lock stays off and the PIN screen is started instead.
        assertFalse(activity.lockScreenActive);
        assertEquals(View.VISIBLE, activity.mainPager.getVisibility());
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void screenOffWithoutPinAsksForOne() {
        // A PIN of "0", the same value that changePasswordSavesOnlyFourDigits reads as its
        // default, counts as none, so screen-off asks for a PIN and doesn't lock.
        prefs(false, "0");
        start();
        toggleInPreferences("lockScreen");
        screenOff();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(activity.lockScreenActive);
    }
}
