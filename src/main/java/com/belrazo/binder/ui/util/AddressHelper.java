/*
 * Turns a "latitude,longitude" string into the first street line the platform Geocoder finds,
 * falling back to the string itself. It also gives attachment names that are never null, using ""
 * for a missing page or name.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import com.belrazo.binder.core.media.CreateFileInfo;
import com.belrazo.binder.model.entity.Attachment;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Names shown for locations and pages.
 */
public final class AddressHelper {

    private AddressHelper() {
    }

    /** The street address of a location ("latitude,longitude"), or the coordinates when none is known. */
    public static String formatAddress(CreateFileInfo.ImageCreateInfo info, Activity activity) {
        // "48.8584,2.2945" splits into "48.8584" and "2.2945", read as latitude and longitude.
        String[] coordinates = info.location.split(",");
        try {
            // At most one match is asked for, and only its first address line is used.
            List<Address> found = new Geocoder(activity, Locale.getDefault()).getFromLocation(
                    Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]), 1);
            // An empty result or a match without a first line falls through to the coordinates.
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                return found.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            // no geocoder service: the coordinates name the place
        }
        // A NumberFormatException is an IllegalArgumentException, so unparsable coordinates also
        // end here.
        return info.location;
    }

    public static String getEntityName(Attachment page) {
        // Callers can use the result directly without a null check.
        return page == null || page.getName() == null ? "" : page.getName();
    }

    public static String getFileName(Attachment page) {
        return getEntityName(page);
    }

    public static String getFileLabel(Attachment page) {
        return getEntityName(page);
    }
}
