package com.belrazo.binder.framework.theme;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.common.framework.R;

/**
 * The app's colours.
 */
public final class ThemeManager {
    /**
     * Created eagerly. Colours are read from resources on every call, and nothing is cached.
     */
    private static final ThemeManager instance = new ThemeManager();

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    /** The branding colour of buttons, links and icons. */
    public int getBrandingColor() {
        // Context.getColor needs API level 23 or higher.
        return AppResources.getAppContext().getColor(R.color.def_primary_color);
    }

    /** The colour of pickers and switches: the branding colour. */
    public int getAccentColor() {
        return getBrandingColor();
    }

    /** The action bar keeps the system's colours: no branding colour of its own. */
    public boolean hasCustomActionBarColor() {
        return false;
    }

    /**
     * Equal to the branding colour, even though the bar has no colour of its own.
     */
    public int getActionBarTextColor() {
        return getBrandingColor();
    }

    /** The tint of the app's own controls and branded backgrounds (the branding colour). */
    public ColorFilter getPrimaryColor() {
        // SRC_IN replaces the drawable's colour with the branding colour and keeps its alpha. A
        // new filter is made on each call.
        return new PorterDuffColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_IN);
    }

    public int getDisabledColor() {
        return AppResources.getAppContext().getColor(R.color.disabled_color);
    }

    /** The colour that reads on the primary colour. */
    public int getContrastColor() {
        // Always white, whatever the branding colour is; getIconTint follows it.
        return Color.WHITE;
    }

    /** The background of others' messages. */
    public int getChatBubbleColor() {
        return AppResources.getAppContext().getColor(R.color.chat_bubble_color);
    }

    /** The tint of icons on branded backgrounds. */
    public int getIconTint() {
        return getContrastColor();
    }

    // Under the meet screens' names: the branding colour of a selected frame and the avatar ring, the bars'
    // colour and the warning colour.
    public int getThemeColor() {
        return getBrandingColor();
    }

    public int getBrandColor() {
        return getBrandingColor();
    }

    public int getHeaderColor() {
        return AppResources.getAppContext().getColor(R.color.meet_bar_color);
    }

    public int getWarningColor() {
        return AppResources.getAppContext().getColor(R.color.mxRed);
    }
}
