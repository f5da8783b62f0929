/*
 * Exercises the camera preview behind the pages, the low-battery cutoff and the torch, using
 * Robolectric's camera and notification shadows. device sets preferences, features, camera facings
 * and a sticky battery broadcast before start, because the activity reads them as it starts.
 * showSurface then plays the host's part by creating and sizing the preview surface. The camera is
 * read from cameraView's private field camera by reflection, so renaming that field breaks these
 * tests.
 */
package com.galrito.transparent.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.galrito.transparent.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

public class CameraTest extends LauncherTest {

    /** A device with the camera feature, cameras of the given facings and the battery at percent. */
    private void device(boolean transparent, int percent, int... facings) {
        // commit writes synchronously, so the value is stored before start runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("transparent", transparent).commit();
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The array index becomes the camera id, so the facings FRONT, BACK put the rear camera at
        // id 1.
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
        // getBatteryLevelAndStatus reads this sticky broadcast; on scale 100 the percent comes
        // back unchanged, so 14 yields 14.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // 0.6 becomes the frame foreground's alpha, 0.6 * 255 = 153, which the first test checks.
        MainActivity.overlayAlpha = 0.6f;
        start();
    }

    private Camera camera() {
        return ReflectionHelpers.getField(activity.cameraView, "camera");
    }

    /** Gives the preview a holder with a surface, as the host does, and makes the surface. */
    private SurfaceHolder showSurface() {
        Surface surface = new Surface();
        // The proxy answers every SurfaceHolder method with the same Surface; a method returning
        // any other type would fail its cast, so the preview may call only getSurface and void
        // methods on it.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> surface);
        // The holder goes into the view's private field before the callbacks run, and 320 by 470
        // is the size handed to surfaceChanged.
        ReflectionHelpers.setField(activity.cameraView, "holder", holder);
        activity.cameraView.surfaceCreated(holder);
        activity.cameraView.surfaceChanged(holder, PixelFormat.RGBX_8888, 320, 470);
        return holder;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void transparencyShowsTheRearCameraBehindThePages() {
        device(true, 80, Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK);
        assertSame(activity.findViewById(R.id.camera_preview), activity.cameraView.getParent());
        assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
        assertEquals(153, activity.cameraFrame.getForeground().getAlpha());
        SurfaceHolder holder = showSurface();
        // Id 1 is the rear camera here, so opening it shows the rear camera is chosen over the
        // front one at id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera camera = shadowOf(camera());
        assertTrue(camera.isPreviewing());
        assertSame(holder, camera.getPreviewDisplay());
        assertEquals(90, camera.getDisplayOrientation());
        // Destroying the surface must release the camera that was opened.
        activity.cameraView.surfaceDestroyed(holder);
        assertTrue(camera.isReleased());
    }

    @Test
    public void noRearCameraTurnsTransparencyOff() {
        // No camera feature and no camera infos are set, so the activity switches off both the
        // saved preference and the static flag and hides the preview.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("transparent", true).commit();
        start();
        assertFalse(MainActivity.transparent);
        assertFalse(activity.prefs.getBoolean("transparent", true));
        assertEquals(View.GONE, activity.cameraView.getVisibility());
    }

    @Test
    public void lowBatteryHidesThePreviewAndNotifiesOnce() {
        // At 14 percent the preview is hidden and the overlay is made fully clear.
        device(true, 14, Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(View.GONE, activity.cameraView.getVisibility());
        assertEquals(0, activity.cameraFrame.getForeground().getAlpha());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Low battery, please charge to enable transparency",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // dismissed, it is not posted again on the next restart
        notifications().cancelAll();
        // A restart while the battery is still low keeps the preview hidden and posts nothing new.
        controller.pause().stop().restart().resume();
        settle();
        assertEquals(View.GONE, activity.cameraView.getVisibility());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void cameraItemTogglesTheTorch() {
        // transparent is false, so no preview opens a camera, and the torch has to open one
        // itself.
        device(false, 80, Camera.CameraInfo.CAMERA_FACING_BACK);
        View item = activity.findViewById(R.id.strip_camera);
        // without a preview there is no camera to give parameters, so the torch opens one
        item.performClick();
        assertTrue(activity.cameraView.flashOn);
        // After each click the camera field holds the camera the torch uses, whose parameters
        // report TORCH, then OFF.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        item.performClick();
        assertFalse(activity.cameraView.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void noCameraOpensAndTheSurfaceShowsNoPreview() {
        // Unlike noRearCameraTurnsTransparencyOff, the camera feature is declared here, and the
        // view stays visible even though no camera opens, so the field is still null after the
        // surface comes and goes.
        device(true, 80);
        assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
        activity.cameraView.surfaceDestroyed(showSurface());
        assertNull(camera());
    }
}
