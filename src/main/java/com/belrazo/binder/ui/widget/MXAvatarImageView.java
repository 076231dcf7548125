package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrazo.common.framework.R;

import java.io.File;

/**
 * A user's picture in a coloured ring; without a picture, the placeholder with the user's initials as its label.
 */
public class MXAvatarImageView extends ImageView {

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorder(int width, int color) {
        setPadding(width, width, width, width);
        setBackgroundColor(color);
    }

    public void setAvatar(String path, String initials) {
        if (path != null && new File(path).exists()) {
            setImageURI(Uri.fromFile(new File(path)));
        } else {
            setImageResource(R.drawable.video_default_avatar);
        }
        setContentDescription(initials);
    }
}
