package com.belrazo.mxvideo.util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.belrazo.binder.ui.app.AppResources;

/**
 * The device's cameras.
 */
public final class MXCamerasUtil {

    private MXCamerasUtil() {
    }

    /** The index of the front camera among the device's cameras; -1 when there is none. */
    public static int getFrontCameraId() {
        return find(CameraCharacteristics.LENS_FACING_FRONT);
    }

    /** The index of the back camera; -1 when there is none. */
    public static int getBackCameraId() {
        return find(CameraCharacteristics.LENS_FACING_BACK);
    }

    public static int getCameraCount() {
        try {
            return cameras().getCameraIdList().length;
        } catch (CameraAccessException e) {
            return 0;
        }
    }

    private static CameraManager cameras() {
        return (CameraManager) AppResources.getAppContext().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Returns the position in getCameraIdList, not the camera's id string, and the first camera
     * facing that way wins; -1 when none does or the camera service fails.
     */
    private static int find(int lensFacing) {
        try {
            String[] ids = cameras().getCameraIdList();
            for (int i = 0; i < ids.length; i++) {
                // A camera that reports no facing never matches.
                Integer facing = cameras().getCameraCharacteristics(ids[i]).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == lensFacing) {
                    return i;
                }
            }
        } catch (CameraAccessException e) {
            // no camera service: no such camera
        }
        return -1;
    }
}
