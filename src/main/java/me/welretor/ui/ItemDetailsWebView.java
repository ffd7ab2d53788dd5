package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view of item details. Its listeners are told by {@link LinkWebViewClient} when a page has
 * finished loading and when a link was clicked.
 */
public class ItemDetailsWebView extends WebView {

    public interface OnPageFinishedListener {
        void onPageFinished(String url);
    }

    public interface OnURLClickedListener {
        void onURLClicked(String url);
    }

    public ItemDetailsWebView(Context context) {
        super(context);
    }

    public ItemDetailsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemDetailsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
