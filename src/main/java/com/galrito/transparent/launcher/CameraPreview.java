/*
 * Shows a live camera feed on a SurfaceView and switches the torch on or off. The surface
 * callbacks drive the camera's lifetime: creation opens a camera through LauncherUtils and
 * attaches the holder, each size change stops the preview and restarts it with the orientation
 * fixed at construction, and destruction releases the camera. setFlash writes the flash mode
 * through Camera.Parameters, and if reading them throws, it reopens the camera once and tries
 * again.
 */
package com.galrito.transparent.launcher;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galrito.transparent.system.ErrorLogger;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder holder;
    public boolean flashOn;
    /**
     * Degrees passed to setDisplayOrientation: 90 when MainActivity.portrait was true at
     * construction, else 0, and never changed afterwards.
     */
    private int orientation;

    public CameraPreview(Context context, boolean flashOn) {
        super(context);
        this.flashOn = flashOn;
        holder = getHolder();
        holder.addCallback(this);
        // Push-buffer surfaces are what camera preview required on older platform versions; newer
        // versions set this type automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setZOrderOnTop(false);
        // rotate the preview when in portrait
        orientation = MainActivity.portrait ? 90 : 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A camera still held from an earlier surface is released before a new one is opened.
        if (camera != null) {
            camera.release();
        }
        if ((camera = LauncherUtils.openCamera()) != null) {
            // A torch state requested at construction is applied to the newly opened camera.
            if (flashOn) {
                setFlash(true);
            }
            try {
                // The preview is only started in surfaceChanged, which the framework calls after
                // creation with the surface size.
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.holder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e){
            e.printStackTrace();
        }

        // start preview with new settings
        try {
            camera.setPreviewDisplay(this.holder);
            camera.setDisplayOrientation(orientation);
            camera.startPreview();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here lets other apps open the camera while the surface is gone.
        if (camera != null) {
            camera.release();
        }
    }

    public void setFlash(boolean state) {
        flashOn = state;
        Camera.Parameters params = null;
        // if the parameters can't be read, reopen the camera and try once more
        try {
            params = camera.getParameters();
            if (params == null) return;
        } catch (RuntimeException e1) {
            if (camera != null) {
                camera.release();
            }
            if ((camera = LauncherUtils.openCamera()) != null) {
                params = camera.getParameters();
            } else {
                params = null;
            }
            if (params == null) return;
        } finally {
            // The finally block applies the mode whether params came from the first read or from
            // the reopened camera; an early return with null params skips it.
            if (params != null) {
                if (flashOn) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                try {
                    // A device can reject the torch mode; the failure is logged and flashOn keeps
                    // the requested value.
                    camera.setParameters(params);
                } catch (RuntimeException e2) {
                    ErrorLogger.log(e2);
                }
            }
        }
    }
}
