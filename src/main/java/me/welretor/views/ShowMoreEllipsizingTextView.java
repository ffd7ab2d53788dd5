package me.welretor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.ahpannualinternational1.R;
import me.welretor.util.AppLog;
import me.welretor.util.LinkTouchMovementMethod;
import me.welretor.util.ViewTouchUtils;

public class ShowMoreEllipsizingTextView extends AppCompatTextView implements View.OnClickListener {

    public static interface ExpandListener {
        void onExpandChanged(boolean isExpanded);
    }

    public static class MeasureResult {
        public CharSequence text;
        public int width;
        public int height;
        public boolean expanded;
        public void assign(CharSequence text, int width, int height, boolean expanded) {
            this.text = text;
            this.width = width;
            this.height = height;
            this.expanded = expanded;
        }
    }

    private static class CachedMeasurement {
        final int heightSpec;
        final int widthSpec;
        final CharSequence text;
        final int lineCount;
        int measuredWidth;
        int measuredHeight;
        boolean expanded;

        public CachedMeasurement(
                int widthSpec,
                int heightSpec,
                CharSequence text,
                int lineCount,
                int measuredWidth,
                int measuredHeight,
                boolean expanded
        ) {
            this.widthSpec = widthSpec;
            this.heightSpec = heightSpec;
            this.text = text;
            this.lineCount = lineCount;
            this.measuredWidth = measuredWidth;
            this.measuredHeight = measuredHeight;
            this.expanded = expanded;
        }
    }

    private final class PressResetRunnable implements Runnable {
        @Override
        public void run() {
            tapNotOnLink = false;
        }

        void cancel() {
            removeCallbacks(this);
        }

        void schedule() {
            postDelayed(this, ViewConfiguration.getPressedStateDuration());
        }
    }

    private final class ClickRunnable implements Runnable {
        @Override
        public void run() {
            if (!hasSelection() && userClickListener != null) {
                ShowMoreEllipsizingTextView.this.onClick(ShowMoreEllipsizingTextView.this);
            }
        }

        void cancel() {
            removeCallbacks(this);
        }

        void post() {
            ShowMoreEllipsizingTextView.this.post(this);
        }
    }

    private static final Pattern END_PUNCT_PAT = Pattern.compile("[.,\\u2026;:]+$", Pattern.DOTALL);

    private static MeasureResult fullMeasure = new MeasureResult();

    private static MeasureResult ellipsizedMeasure = new MeasureResult();

    private static String showMoreText;
    private static String showLessText;

    private static int showMoreLength;
    private static int showLessLength;

    private final List<ExpandListener> stateListeners = new ArrayList<ExpandListener>();

    /* Instance variables */
    private Matcher endPunctuationMatcher;

    // Matches a single line break at the very end of the text
    private Matcher lineBreakMatcher = Pattern.compile("\\u000D\\u000A\\z|[\\u000A\\u000B\\u000C\\u000D\\u0085\\u2028\\u2029]\\z")
            .matcher("");

    private OnClickListener userClickListener;

    private boolean settingText;

    private CharSequence originalText;

    private boolean ignoreNextClick;

    private SpannableString showMoreSpannable;

    private boolean expanded;

    private float lineSpacingExtra = 0f;

    private float lineSpacingMultiplier = 1f;

    private int currentMaxLines;
    private Layout ellipsisLayout;
    private boolean skipScroll;

    private ClickRunnable clickRunnable = new ClickRunnable();

    private boolean tapNotOnLink = false;
    private LruCache<String, CachedMeasurement> measureCache = new LruCache<>(32);
    private LruCache<String, StaticLayout> layoutCache = new LruCache<>(6);
    private int touchSlop;
    private boolean pressed = false;

    private PressResetRunnable pressResetRunnable = new PressResetRunnable();
    private int defaultMaxLines;
    private final int collapsedMaxLines;

    private ClickableSpan toggleSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            ignoreNextClick = true;

            if (expanded) {
                setMaxLines(Integer.MAX_VALUE - 1);
            } else {
                setMaxLines(collapsedMaxLines);
                skipScroll = true;
            }
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
            tp.setUnderlineText(false);
        }
    };

    /**
     * Constructor used when the view is inflated from a layout file. Uses the
     * value set for maxLines on the view to determine its collapsedMaxLines value.
     */
    public ShowMoreEllipsizingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowMoreEllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        super.setEllipsize(null);

        Resources res = getResources();

        showMoreText = res.getString(R.string.ELLIPSIS_TEXT, res.getString(R.string.Show_More));
        showMoreLength = showMoreText.length();
        showLessText = res.getString(R.string.Show_Less);
        showLessLength = showLessText.length();

        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.maxLines
        });
        collapsedMaxLines = a.getInt(0, Integer.MAX_VALUE);
        setMaxLines(collapsedMaxLines);
        a.recycle();

        setEndPunctuationPattern(END_PUNCT_PAT);
        setMovementMethod(LinkTouchMovementMethod.getInstance());

        defaultMaxLines = 15;

        setAutoLinkMask(0);

        showMoreSpannable = new SpannableString(showMoreText);
        showMoreSpannable.setSpan(toggleSpan, 0, showMoreLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ellipsisLayout = getStaticLayout(showMoreSpannable, 4000);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isMaxLinesUnlimited() {
        return currentMaxLines == Integer.MAX_VALUE;
    }

    @Override
    @SuppressLint("Override")
    public int getMaxLines() {
        return currentMaxLines;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        currentMaxLines = maxlines;
    }

    /**
     * Ellipsizing is handled by this view itself, so external settings are ignored.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    @Override
    public void onClick(View v) {
        if (ignoreNextClick) {
            ignoreNextClick = false;
        } else if (userClickListener != null) {
            userClickListener.onClick(this);
        }
    }

    @Override
    public boolean onPreDraw() {
        boolean changed = super.onPreDraw();
        skipScroll = false;
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!ViewTouchUtils.isPointInside(this, x, y, touchSlop)) {
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    pressed = false;
                    tapNotOnLink = isTapNotOnLink(ev);
                    if (tapNotOnLink) {
                        pressResetRunnable.schedule();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (!skipScroll) {
            super.scrollTo(x, 0);
        }
    }

    public void setEndPunctuationPattern(Pattern pattern) {
        endPunctuationMatcher = pattern.matcher("");
    }

    /**
     * Set the lineHeightMultiplier and additional to be used to calculate the
     * positions of the lines.
     */
    @Override
    public void setLineSpacing(float add, float multiplier) {
        lineSpacingExtra = add;
        lineSpacingMultiplier = multiplier;

        super.setLineSpacing(add, multiplier);
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        userClickListener = clickListener;
        super.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pressResetRunnable.cancel();
        clickRunnable.cancel();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && tapNotOnLink) {
            clickRunnable.post();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        textWidth = Math.max(textWidth, 0);

        int lineCount = getInternalLineCount();

        String key = buildMeasureKey(originalText, widthMeasureSpec, heightMeasureSpec, lineCount);
        CachedMeasurement cached = measureCache.get(key);

        if (cached != null) {
            setMeasuredDimension(cached.measuredWidth, cached.measuredHeight);
            if (!getText().toString().equals(cached.text.toString())) {
                applyText(cached.text, cached.expanded);
            }
            return;
        }

        Layout layout = getStaticLayout(originalText, textWidth);

        int internalLineCount = layout.getLineCount();

        MeasureResult result;

        if (internalLineCount > collapsedMaxLines) {
            result = measureEllipsized(layout, textWidth, lineCount);
        } else {
            result = measureFull(layout, originalText, textWidth);
        }

        boolean expanded = result.expanded;
        int measuredWidth = result.width + getPaddingLeft() + getPaddingRight();
        int measuredHeight = result.height + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(measuredWidth, measuredHeight);

        applyText(result.text, expanded);

        measureCache.put(key, new CachedMeasurement(
                widthMeasureSpec,
                heightMeasureSpec,
                result.text,
                lineCount,
                measuredWidth,
                measuredHeight,
                expanded
        ));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        setAutoLinkMask(0);
        if (!settingText) {
            originalText = text;
        }
    }

    private int getLayoutHeight(Layout layout) {
        int lineBottom = layout.getLineCount() == 0 ? 0 : layout.getLineDescent(layout.getLineCount() - 1);
        return layout.getHeight() + lineBottom;
    }

    private CharSequence buildCollapsedText(Layout layout, int maxLines) {
        CharSequence collapsed;
        CharSequence text = layout.getText();
        collapsed = getTextForLines(layout, maxLines);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.delete(collapsed.length(), text.length());
        builder.append(showMoreText);
        int from = builder.length() - showMoreLength;
        int to = builder.length();
        builder.setSpan(toggleSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private Layout getStaticLayout(CharSequence input, int width) {
        String key = buildLayoutKey(input, width);

        StaticLayout layout = layoutCache.get(key);

        if (layout == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StaticLayout.Builder builder = StaticLayout.Builder.obtain(input, 0, input.length(), getPaint(), width);
                builder.setBreakStrategy(getBreakStrategy());
                builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                builder.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
                builder.setIncludePad(false);
                layout = builder.build();
            } else {
                // noinspection deprecation
                layout = new StaticLayout(
                        input,
                        getPaint(),
                        width,
                        Layout.Alignment.ALIGN_NORMAL,
                        lineSpacingMultiplier,
                        lineSpacingExtra,
                        getIncludeFontPadding()
                );
            }

            layoutCache.put(key, layout);
        }

        return layout;
    }

    /**
     * Returns the text of the first <code>maxLines</code> lines of the given
     * layout, without trailing punctuation and without a trailing line break.
     */
    private CharSequence getTextForLines(Layout layout, int maxLines) {
        CharSequence text = layout.getText().subSequence(0, layout.getLineEnd(maxLines - 1));
        text = endPunctuationMatcher.reset(text).replaceAll("");
        text = lineBreakMatcher.reset(text).replaceAll("");
        return text;
    }

    private String buildLayoutKey(CharSequence input, int width) {
        return input + "-" + getPaint() + "-" + width + "-" + Layout.Alignment.ALIGN_NORMAL + "-" + lineSpacingMultiplier + "-" + lineSpacingExtra + "-" + false;
    }

    private String buildMeasureKey(CharSequence originalText, int widthMeasureSpec, int heightMeasureSpec, int lineCount) {
        return originalText + "-" + widthMeasureSpec + "-" + heightMeasureSpec + "-" + lineCount + "-";
    }

    private int getFullyVisibleLinesCount() {
        Layout layout = getStaticLayout("", getWidth());

        int viewportHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int viewportMaxLines = viewportHeight / layout.getLineBottom(0);
        return viewportMaxLines;
    }

    private int getInternalLineCount() {
        int lineCount;

        if (isMaxLinesUnlimited()) {
            lineCount = getFullyVisibleLinesCount();
            if (lineCount == -1) {
                lineCount = 1;
            }
        } else {
            lineCount = currentMaxLines;
        }
        return lineCount;
    }

    private CharSequence buildExpandedText(CharSequence originalText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(originalText);
        builder.append("\n");
        builder.append(showLessText);
        int from = builder.length() - showLessLength;
        int to = builder.length();
        builder.setSpan(toggleSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private CharSequence buildEllipsizedText(int textWidth, Layout layout, int lineCount) {
        CharSequence collapsed =  buildCollapsedText(layout, lineCount);
        Layout scrapLayout = getStaticLayout(collapsed, textWidth);

        CharSequence ellipsizedText;

        // The collapsed text still needs more lines than allowed, so the last
        // visible line is ellipsized to make room for the "show more" text.
        if (scrapLayout.getLineCount() > lineCount) {
            SpannableStringBuilder result = new SpannableStringBuilder(layout.getText());
            ellipsizedText = result;

            CharSequence toEllipsize = getTextForLines(layout, lineCount);
            CharSequence endText = result.subSequence(layout.getLineStart(lineCount - 1), toEllipsize.length());

            float offsetWidth = textWidth - ellipsisLayout.getLineWidth(0);

            CharSequence ellipsized = TextUtils.ellipsize(endText, getPaint(), offsetWidth, TextUtils.TruncateAt.END);

            if (!ellipsized.equals(endText)) {
                result.delete(layout.getLineStart(lineCount - 1) + ellipsized.length() - 1, result.length());
                result.append(showMoreSpannable);
            } else {
                AppLog.e("ShowMoreEllipsizingTextView", "TextUtils.ellipsize() was called no text was ellipsized. This shouldn't have happened. Input: = " + ellipsized + "availableWidth = " + offsetWidth);
                // The collapsed text stands, with "show more" on a line of its own.
                ellipsizedText = collapsed;
            }
        } else {
            ellipsizedText = scrapLayout.getText();
        }

        return ellipsizedText;
    }

    private MeasureResult measureEllipsized(Layout layout, int textWidth, int lineCount) {
        measureTruncated(layout, textWidth, collapsedMaxLines, ellipsizedMeasure);

        measureExpanded(layout, textWidth, fullMeasure);

        ellipsizedMeasure.width = Math.max(ellipsizedMeasure.width, fullMeasure.width);

        if (layout.getLineCount() <= lineCount) {
            ellipsizedMeasure.height = fullMeasure.height;
            ellipsizedMeasure.text = fullMeasure.text;
            ellipsizedMeasure.expanded = fullMeasure.expanded;
        }

        return ellipsizedMeasure;
    }

    private MeasureResult measureFull(Layout layout, CharSequence text, int textWidth) {
        int lineWidth = measureMaxLineWidth(layout, text, textWidth) + getCompoundPaddingLeft() + getCompoundPaddingEnd();
        int width = Math.min(textWidth, lineWidth);
        int height = getLayoutHeight(layout);
        ellipsizedMeasure.assign(text, width, height, false);
        return ellipsizedMeasure;
    }

    private void measureExpanded(Layout layout, int textWidth, MeasureResult result) {
        CharSequence expanded = buildExpandedText(layout.getText());
        Layout expandLayout = getStaticLayout(expanded, textWidth);

        int width = measureMaxLineWidth(expandLayout, expanded, textWidth);
        int height = getLayoutHeight(expandLayout);

        result.assign(expanded, width, height, false);
    }

    private void measureTruncated(Layout layout, int textWidth, int lineCount, MeasureResult result) {
        CharSequence originalText = layout.getText();

        int originalWidth = measureMaxLineWidth(layout, originalText, textWidth);
        int width = originalWidth;

        CharSequence buildText = buildEllipsizedText(textWidth, getStaticLayout(originalText, textWidth), lineCount);
        Layout ellipsizedLayout = getStaticLayout(buildText, textWidth);

        width = Math.max(width, measureMaxLineWidth(ellipsizedLayout, buildText, textWidth));
        int height = getLayoutHeight(ellipsizedLayout);

        result.assign(buildText, width, height, true);
    }

    private int measureMaxLineWidth(Layout layout, CharSequence originalText, int textWidth) {

        // Lays the text out with an extra trailing line break using the given
        // layout's settings and returns the width of the widest line
        StaticLayout sl = new StaticLayout(
                originalText + "\n",
                layout.getPaint(),
                textWidth,
                layout.getAlignment(),
                layout.getSpacingMultiplier(),
                layout.getSpacingAdd(),
                false
        );

        int width = 0;
        for(int i = 0; i < sl.getLineCount(); i++) {
            width = (int)Math.max(width, sl.getLineWidth(i));
        }

        return width;
    }

    private void applyText(CharSequence text, boolean expanded) {
        if (!text.equals(getText())) {
            settingText = true;
            try {
                setText(text);
            } finally {
                settingText = false;
            }
        }

        if (expanded != this.expanded) {
            this.expanded = expanded;
            for (ExpandListener listener : stateListeners) {
                listener.onExpandChanged(expanded);
            }
        }
    }

    private boolean isTapNotOnLink(MotionEvent event) {
        return !(getMovementMethod() instanceof LinkTouchMovementMethod)
                || !isEnabled()
                || !(getText() instanceof Spannable)
                || getLayout() == null
                || LinkTouchMovementMethod.getPressedSpan(this, (Spannable) getText(), event) == null;
    }
}
