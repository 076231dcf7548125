package com.belrazo.binder.ui.meet.roster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belrazo.binder.ui.meet.roster.Roster;

/**
 * Image view that draws a roster's name over the image as white, centred text. A Host or Presenter
 * suffix is appended to the name, the font scales with the view's width, and the text is
 * ellipsized to fit.
 */
public class RosterNameImageView extends AppCompatImageView {
    private String text;
    private Paint paint;
    private static Typeface typeface;

    static {
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public RosterNameImageView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeface);
        float scaleDensity = this.getResources().getDisplayMetrics().density;
        // This density-based size is replaced on every draw by the width-based size set in onDraw.
        paint.setTextSize(9f * scaleDensity);
        text = "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = getWidth() / 2;
        float y = getHeight() / 2f;
        // The font scales with width: 9 px at 160 px wide, so a 320 px wide view gives 18 px.
        paint.setTextSize(9f * (getWidth() / 160f));
        TextPaint tPaint = new TextPaint(paint);
        // The text is cut with a trailing ellipsis to 10 px less than the view width.
        CharSequence t = TextUtils.ellipsize(text, tPaint, (float) getWidth() - 10, TextUtils.TruncateAt.END);

        // Subtracting half of descent plus ascent centres the glyphs vertically around mid-height.
        canvas.drawText(t.toString(), x, (int) ((y) - ((paint.descent() + paint.ascent()) / 2)), paint);
    }

    public void setRoster(Roster roster) {
        // Being both host and presenter gives "Name (Host, Presenter)". Being neither leaves the
        // bare name.
        text = roster.getName();

        if (roster.isHost()) {
            if (roster.isPresenter()) {
                text += " (Host, Presenter)";
            } else {
                text += " (Host)";
            }
        } else  {
            if (roster.isPresenter()) {
                text += " (Presenter)";
            }
        }

        invalidate();
    }
}
