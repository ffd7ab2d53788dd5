package me.welretor.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Clicks a link only when the finger goes down and up on the same link. While pressed, the link
 * is selected, so it shows the text view's highlight color.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {
    private static LinkTouchMovementMethod instance;

    private ClickableSpan pressedSpan;

    public static LinkTouchMovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = getPressedSpan(widget, buffer, event);
                if (pressedSpan != null) {
                    Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedSpan != null) {
                    if (getPressedSpan(widget, buffer, event) != pressedSpan) {
                        // Moved off the link: the press no longer counts as a click.
                        pressedSpan = null;
                        Selection.removeSelection(buffer);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedSpan != null) {
                    ClickableSpan span = pressedSpan;
                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                    if (getPressedSpan(widget, buffer, event) == span) {
                        span.onClick(widget);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressedSpan != null) {
                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                }
                break;
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }

    /**
     * The link under the event's point, or null. A point beside a line's text (before its start
     * or past its end) is on no link.
     */
    public static ClickableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        Layout layout = textView.getLayout();
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();

        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }

        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = spannable.getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
