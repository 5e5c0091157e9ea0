package com.mikepenz.iconics.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Iconics text view. The icon font is not had, so each {faw-...} token in its text
 * is shown as one plain solid circle (the IconicsDrawable stand-in) instead of the markup. The
 * circle's colour comes from the token's name, bright enough to show on a dark background.
 */
public class IconicsTextView extends TextView {
    private static final Pattern ICON = Pattern.compile("\\{(faw-[a-z0-9-]+)\\}");

    public IconicsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableStringBuilder shown = new SpannableStringBuilder(text == null ? "" : text);
        Matcher token = ICON.matcher(shown);
        while (token.find()) {
            float hue = Math.floorMod(token.group(1).hashCode(), 360);
            IconicsDrawable icon = new IconicsDrawable(getContext()).color(Color.HSVToColor(new float[] {hue, 0.6f, 1f}));
            icon.setBounds(0, 0, Math.round(getTextSize()), Math.round(getTextSize()));
            int start = token.start();
            shown.replace(start, token.end(), "\uFFFC");
            shown.setSpan(new ImageSpan(icon), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            token.reset();
        }
        super.setText(shown, type);
    }
}
