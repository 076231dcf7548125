/*
 * Builds a text line and a send button in code. When the view is created it reads the newest fix
 * among the enabled providers once. If a fix exists, the button finishes the activity with its
 * coordinates; without one the button stays disabled.
 */
package com.belrazo.binder.core.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.common.framework.R;

/**
 * Shares the device's last known location: shown as coordinates, sent back as "latitude" and "longitude".
 */
public class LocationPickerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView where = new TextView(getActivity());
        Button send = new Button(getActivity());
        // A fixed id from the framework resources, so the button can be looked up by id.
        send.setId(R.id.btn_send_location);
        send.setText(R.string.Send_Location);
        final Location location = lastKnown();
        // With no fix the send button is disabled, so this screen never sets a result.
        if (location == null) {
            where.setText(R.string.Location_unavailable);
            send.setEnabled(false);
        } else {
            where.setText(location.getLatitude() + ", " + location.getLongitude());
            send.setOnClickListener(v -> {
                // Both extras are doubles, read from the same fix captured when the view was
                // created.
                getActivity().setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("latitude", location.getLatitude()).putExtra("longitude", location.getLongitude()));
                getActivity().finish();
            });
        }
        layout.addView(where);
        layout.addView(send);
        return layout;
    }

    /** The latest fix of any provider; null when there is none (or no permission). */
    private Location lastKnown() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked.
        for (String provider : manager.getProviders(true)) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                // Keeps the fix with the larger getTime. For a fix at 1000 from one provider and
                // 2000 from another, the second wins.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // A refused permission on any provider ends the search with null and drops any fix
                // already found.
                return null;
            }
        }
        return best;
    }
}
