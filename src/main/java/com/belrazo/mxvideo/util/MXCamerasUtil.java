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
        CameraManager cameras = (CameraManager) AppResources.getAppContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = cameras.getCameraIdList();
            for (int i = 0; i < ids.length; i++) {
                Integer facing = cameras.getCameraCharacteristics(ids[i]).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return i;
                }
            }
        } catch (CameraAccessException e) {
            // no camera service: no front camera
        }
        return -1;
    }
}
