package me.welretor.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * The text between the names of an activity feed entry. It is drawn in the regular typeface and
 * is not a link, so a tap on it counts as a tap on the entry, not on a neighbouring name.
 */
public class SpacerSpan extends CharacterStyle {
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(Typeface.DEFAULT);
        tp.setUnderlineText(false);
    }
}
