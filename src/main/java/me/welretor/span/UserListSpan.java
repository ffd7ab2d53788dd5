/*
 * Turns a list of feed users into a clickable span. Clicking it opens a dialog listing their
 * names, and picking one opens that user's profile. The names array and the dialog's item indexes
 * share positions with the users list, so a picked index maps straight back to its reference.
 */
package me.welretor.span;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.List;

import me.welretor.model.activityfeed.ActivityFeedReference;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

/**
 * A count of users in an activity feed entry ("3 users"), drawn bold in the link color without
 * underline. Clicking it lists the users' names; picking one opens that user's profile.
 */
public class UserListSpan extends ClickableSpan {
    private final Context context;
    private final List<ActivityFeedReference> users;

    public UserListSpan(Context context, List<ActivityFeedReference> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public void onClick(View widget) {
        // Names are copied in list order, so the index which in the dialog callback points at
        // users.get(which). An empty list gives a dialog with no items.
        String[] names = new String[users.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = users.get(i).getName();
        }

        new AlertDialog.Builder(context)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityFeedReference user = users.get(which);
                        // The picked reference's id and name both go into the profile intent,
                        // which is started from the context the span was built with.
                        context.startActivity(ProfileDisplayFragmentActivity.createIntent(user.getId(), context, user.getName()));
                    }
                })
                .show();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass applies the link color and turns the underline on. The underline is
        // removed only after that call, so these lines must stay in this order.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
