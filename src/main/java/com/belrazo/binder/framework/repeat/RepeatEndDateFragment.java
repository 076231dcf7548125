/*
 * Shows a Never button, a date picker and a Done button. Either button writes the end date into
 * the RepeatEntity from the arguments and hands it back to the activity through finish.
 */
package com.belrazo.binder.framework.repeat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

import java.util.Calendar;

/**
 * Picks when a repeating meet's series ends: Never, or a date from the meet's start on (argument
 * "extra_schedule_meet_start_time"); returns the argument "RepeatEntity" with that end.
 */
public class RepeatEndDateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The unwrapped entity is edited in place and then wrapped again as the result.
        final RepeatEntity repeat = Parcels.unwrap(getArguments().getParcelable("RepeatEntity"));
        final DatePicker picker = new DatePicker(getActivity());
        // The start time, in milliseconds, is the earliest date that can be picked.
        picker.setMinDate(getArguments().getLong("extra_schedule_meet_start_time"));
        Button never = new Button(getActivity());
        never.setText(R.string.Never);
        never.setOnClickListener(v -> {
            // A null end date means the series never ends.
            repeat.setEndDate(null);
            finish(this, repeat);
        });
        Button done = new Button(getActivity());
        done.setId(android.R.id.button1);
        done.setText(R.string.Done);
        done.setOnClickListener(v -> {
            Calendar end = Calendar.getInstance();
            // The end is the last second of the picked day in the device's time zone, so meetings
            // on that day still fall inside the series.
            end.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 23, 59, 59);
            repeat.setEndDate(end.getTime());
            finish(this, repeat);
        });
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(never);
        column.addView(picker);
        column.addView(done);
        return column;
    }

    /**
     * Shared with RepeatTypeFragment: it returns RESULT_OK with the entity under "RepeatEntity"
     * and closes the whole activity, so the fragment must be attached to one.
     */
    static void finish(Fragment fragment, RepeatEntity repeat) {
        Activity activity = fragment.getActivity();
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("RepeatEntity", Parcels.wrap(repeat)));
        activity.finish();
    }
}
