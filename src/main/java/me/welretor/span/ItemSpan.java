package me.welretor.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.AppLog;

/**
 * An item's name in an activity feed entry, drawn bold in the link color without underline.
 * Clicking it opens the item's details.
 */
public class ItemSpan extends ClickableSpan {
    private final Context context;
    private final String itemId;
    private final String activityId;

    public ItemSpan(Context context, String itemId, String activityId) {
        this.context = context;
        this.itemId = itemId;
        this.activityId = activityId;
    }

    @Override
    public void onClick(View widget) {
        AppLog.d("ItemSpan", "opening item " + itemId + " from activity " + activityId);
        context.startActivity(ItemDetailsFragmentActivity.createIntent(itemId, context, spannedText(widget, this)));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * The text the span covers in the clicked text view (the name it shows), or null when the
     * span is not found there.
     */
    static String spannedText(View widget, Object span) {
        CharSequence text = ((TextView) widget).getText();
        if (!(text instanceof Spanned)) {
            return null;
        }
        Spanned spanned = (Spanned) text;
        int start = spanned.getSpanStart(span);
        if (start < 0) {
            return null;
        }
        return spanned.subSequence(start, spanned.getSpanEnd(span)).toString();
    }
}
