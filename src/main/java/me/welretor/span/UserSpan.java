/*
 * Marks a user's name in feed text as a link; a click logs the user and activity ids, then opens
 * that user's profile.
 */
package me.welretor.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.AppLog;

/**
 * A user's name in an activity feed entry, drawn bold in the link color without underline.
 * Clicking it opens the user's profile.
 */
public class UserSpan extends ClickableSpan {
    private final Context context;
    private final String userId;
    private final String activityId;

    public UserSpan(Context context, String userId, String activityId) {
        this.context = context;
        this.userId = userId;
        this.activityId = activityId;
    }

    @Override
    public void onClick(View widget) {
        AppLog.d("UserSpan", "opening user " + userId + " from activity " + activityId);
        // The intent gets the user id plus the name as shown in the clicked text, found through
        // ItemSpan.spannedText. That name is null when the widget's text is not Spanned or no
        // longer holds this span.
        context.startActivity(ProfileDisplayFragmentActivity.createIntent(userId, context, ItemSpan.spannedText(widget, this)));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Calls super first so its link color stays, then undoes the underline it sets and forces
        // the bold typeface.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
