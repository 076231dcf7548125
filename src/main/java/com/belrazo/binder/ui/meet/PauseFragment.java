package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.common.framework.R;

/**
 * The panel shown while the user shares the screen: the others see the screen, the user sees this.
 */
public class PauseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare centred text is the whole panel: nothing is inflated, and the container is not
        // used.
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.You_are_sharing_your_screen);
        return text;
    }
}
