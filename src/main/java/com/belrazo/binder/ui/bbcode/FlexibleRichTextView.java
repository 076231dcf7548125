/*
 * Each setText call removes the color tags from the text, keeps their inner text and colours it
 * with a span. The whole view's tap and long press go to one listener.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view for rich text: "[color=#aarrggbb]...[/color]" shows its part in that colour. Taps and long presses
 * go to the view's listener.
 */
public class FlexibleRichTextView extends TextView {
    /**
     * Accepts six hex digits, or eight with alpha, as Color.parseColor does. The lazy .*? stops at
     * the nearest [/color]. Without DOTALL it does not cross a line break, so a tag spanning lines
     * stays as plain text.
     */
    private static final Pattern COLOR = Pattern.compile("\\[color=(#[0-9a-fA-F]{6}(?:[0-9a-fA-F]{2})?)\\](.*?)\\[/color\\]");

    public interface OnViewClickListener {
        void onViewClick(View view);

        void onImageClick(ImageView imageView);

        void onDoubleTap(View view);

        boolean onViewLongClick(View view);

        void onLinkClick(BBCodeLink link);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            super.setText(null, type);
            return;
        }
        // Example: "ab[color=#FF0000]cd[/color]e" copies "ab", appends "cd" at 2 with a red span
        // from 2 to 4, then copies the tail "e", giving "abcde".
        SpannableStringBuilder out = new SpannableStringBuilder();
        Matcher m = COLOR.matcher(text);
        int last = 0;
        while (m.find()) {
            out.append(text, last, m.start());
            int start = out.length();
            out.append(m.group(2));
            out.setSpan(new ForegroundColorSpan(Color.parseColor(m.group(1))), start, out.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = m.end();
        }
        out.append(text, last, text.length());
        super.setText(out, BufferType.SPANNABLE);
    }

    public void setOnViewClickListener(final OnViewClickListener listener) {
        // The listener must not be null, because binding its methods dereferences it at once. A
        // later call replaces both handlers.
        setOnClickListener(listener::onViewClick);
        setOnLongClickListener(listener::onViewLongClick);
    }
}
