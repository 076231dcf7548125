/*
 * Draws its own rounded GradientDrawable background, with fill and stroke colours kept in fields;
 * each setter stores a colour and redraws through updateShape. applyBrandingColor runs when
 * inflation finishes and again whenever the outline mode changes. It overwrites fill, stroke and
 * text colour from the theme until clearBranding switches branding off, which nothing shown
 * switches back on.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.button.MaterialButton;
import android.util.AttributeSet;

import com.belrazo.binder.framework.theme.ThemeManager;

/**
 * A rounded button filled with the branding colour (white text), or, outlined, drawn as a
 * branding-coloured frame and text on a clear fill. Fixed colours set through the setters win
 * over the branding colour once clearBrandingColor was called.
 */
public class BrandingMaterialButton extends MaterialButton {
    private final GradientDrawable shape = new GradientDrawable();
    private int fillColor;
    private int strokeColor = Color.TRANSPARENT;
    /**
     * Package-private so the outlined subclass can flip it; only applyBrandingColor reads it.
     */
    boolean outlined;
    /**
     * Once false, applyBrandingColor returns at once, so the theme never overwrites colours set
     * afterwards.
     */
    private boolean branded = true;

    public BrandingMaterialButton(Context context) {
        this(context, null);
    }

    public BrandingMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp corner radius: at density 2.0 this is 8 px.
        shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(shape);
        setAllCaps(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only inflation from XML reaches this. A button built in code keeps a zero, transparent
        // fill until applyBrandingColor is called.
        applyBrandingColor();
    }

    public void setEnabledColor(int color) {
        fillColor = color;
        updateShape();
    }

    public void setEnabledTextColor(int color) {
        setTextColor(color);
    }

    void setStrokeColor(int color) {
        strokeColor = color;
        updateShape();
    }

    void clearBranding() {
        branded = false;
        fillColor = Color.TRANSPARENT;
        strokeColor = Color.TRANSPARENT;
        updateShape();
    }

    public void applyBrandingColor() {
        if (!branded) {
            return;
        }
        int brand = ThemeManager.getInstance().getBrandingColor();
        if (outlined) {
            fillColor = Color.TRANSPARENT;
            strokeColor = brand;
            setTextColor(brand);
        } else {
            fillColor = brand;
            strokeColor = Color.TRANSPARENT;
            setTextColor(Color.WHITE);
        }
        updateShape();
    }

    private void updateShape() {
        shape.setColor(fillColor);
        // A 1 dp stroke rounded to whole pixels, so density 1.5 gives 2 px. A transparent stroke
        // colour hides it.
        shape.setStroke(Math.round(getResources().getDisplayMetrics().density), strokeColor);
        invalidate();
    }
}
