package com.belrazo.binder.ui.meet.roster.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.branding.widget.MeetImageView;
import com.belrazo.common.framework.R;

/**
 * Horizontal strip showing an optional presenter icon followed by a single-line, ellipsized white
 * name. Both are sized from one dimension resource that is read once when the class loads.
 * updateNameColorForVideoSize recolours the name from a size bucket computed by the caller.
 */
public class RosterNameView extends LinearLayout {
    private TextView nameText;
    private MeetImageView presenterIcon;

    public static int getNameHeight() {
        return nameHeight;
    }

    /**
     * Static final, so it is read through the application context when the class initializes and
     * stays fixed for the life of the process.
     */
    private final static int nameHeight = AppResources.getContext().getResources().getDimensionPixelSize(R.dimen.video_text_name);

    public RosterNameView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        presenterIcon = new MeetImageView(getContext());
        presenterIcon.setImageResource(R.drawable.liveshare_presenter_indicator);
        // The icon is a square nameHeight pixels wide, with its image centred and not scaled.
        LayoutParams params2 = new LayoutParams(nameHeight, nameHeight);
        presenterIcon.setLayoutParams(params2);
        presenterIcon.setScaleType(ImageView.ScaleType.CENTER);
        addView(presenterIcon);

        // Zero width with weight 1 lets the name take all the space left after the icon.
        params2 = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.weight = 1;

        nameText = new TextView(getContext());
        addView(nameText);
        nameText.setLayoutParams(params2);
        nameText.setTextColor(Color.WHITE);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setIncludeFontPadding(false);
        // The text size is set in pixels, equal to the icon's edge length.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameHeight);
    }

    public void setNameAndPresenter(String name, boolean isPresenter) {
        nameText.setText(name);

        if (isPresenter) {
            presenterIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the name moves left into the freed space.
            presenterIcon.setVisibility(View.GONE);
        }
    }

    public void updateNameColorForVideoSize(int size) {

        Log.w("MXRosterNameView", "updateNameColorForVideoSizie videoSize=" + size);

        // A size of 2 gives green, 1 gives white, and any other value, including 0, gives red.
        if (size == 2) {
            nameText.setTextColor(Color.GREEN);
        } else if (size == 1) {
            nameText.setTextColor(Color.WHITE);
        } else {
            nameText.setTextColor(Color.RED);
        }
    }
}
