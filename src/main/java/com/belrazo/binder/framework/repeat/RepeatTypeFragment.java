/*
 * Lists the repeat_types strings as single-choice rows. A tap stores the row's position as the
 * repeat type and returns the entity through RepeatEndDateFragment.finish.
 */
package com.belrazo.binder.framework.repeat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

/**
 * Picks how a meet repeats: a tap on a type returns the argument "RepeatEntity" with that type.
 */
public class RepeatTypeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RepeatEntity repeat = Parcels.unwrap(getArguments().getParcelable("RepeatEntity"));
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.repeat_types)));
        // The stored repeat type is used as a row index, so it must fall within the repeat_types
        // array.
        list.setItemChecked(repeat.getRepeatType(), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // A row's position becomes the new type; for example, tapping the third row stores 2.
            repeat.setRepeatType(position);
            RepeatEndDateFragment.finish(this, repeat);
        });
        return list;
    }
}
