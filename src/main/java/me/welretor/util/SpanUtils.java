/*
 * Builds styled SpannableStrings: whole-text color or weight spans, clickable spans that open an
 * item or a profile, and activity-feed sentences in which each formatted argument gets its own
 * span. formatActivityFeed turns each argument into display text and a matching span, formats them
 * through a string resource, and then finds each argument's text in the result in argument order.
 * It covers the gaps before, between and after the arguments with SpacerSpans. Every span is
 * applied with SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at a span's edges does not join it.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.List;

import me.welretor.ahpannualinternational1.R;
import me.welretor.model.Attendee;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityFeedReference;
import me.welretor.span.ItemSpan;
import me.welretor.span.SpacerSpan;
import me.welretor.span.UserListSpan;
import me.welretor.span.UserSpan;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

public class SpanUtils {
    /**
     * Log tag used when building an activity-feed spannable fails.
     */
    private static final String TAG = TagUtils.tagFor(SpanUtils.class);

    public static SpannableString colorSpan(String text, final int color) {
        SpannableString sp = new SpannableString(text);

        // Overriding updateDrawState forces both the color and bold on every draw, whatever paint
        // state the view supplies.
        ForegroundColorSpan fcs = new ForegroundColorSpan(color) {

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            }

        };
        // Covers the whole text. An empty string gives a zero-length span.
        sp.setSpan(fcs, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * The color is always 0xFF303030; bold only chooses bold over sans-serif-light.
     */
    public static SpannableString weightSpan(String text, final boolean bold) {
        SpannableString sp = new SpannableString(text);

        ForegroundColorSpan fcs = new ForegroundColorSpan(0xFF303030) {

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(0xFF303030);
                if (bold)
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                else
                    paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            }

        };
        sp.setSpan(fcs, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public static SpannableString plainSpan(String text) {
        // Gives the fixed dark grey in the light sans-serif face.
        return weightSpan(text, false);
    }

    public static SpannableString clickableSpan(final Context context, String text, final String itemId, final String itemName, final int color) {
        SpannableString sp = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = ItemDetailsFragmentActivity.createIntent(itemId, context, itemName);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setTypeface(Typeface.DEFAULT);
            }
        };
        sp.setSpan(clickableSpan, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public static SpannableString profileLinkSpan(final Context context, final String linkLabel, final String userID, final String userName, final int color) {
        SpannableString sp = new SpannableString(linkLabel);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onClick(View widget) {
                // Opens the profile for userID, with userName passed along. Each click starts a
                // new activity.
                Intent intent = ProfileDisplayFragmentActivity.createIntent(userID, context, userName);
                context.startActivity(intent);
            }
        };
        sp.setSpan(clickableSpan, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Changes the text color of a user's name and creates an onClick handler
     * that launches the user's profile
     *
     * @param color the desired text color
     * @return a spannable string
     */
    public static SpannableString userSpan(final Context context, Attendee user, final String linkLabel, final int color) {
        // Delegates with the attendee's id and name, so the label shown can differ from the name
        // passed to the profile.
        return profileLinkSpan(context, linkLabel, user.getId(), user.getName(), color);
    }

    /**
     * Argument types decide the text and span. An Attendee gives its name with a UserSpan. A
     * reference gives its name with an ItemSpan when its type is "item", ignoring case, or a
     * UserSpan otherwise. A List gives the num_users text with its size and a UserListSpan.
     * Anything else gives toString with a SpacerSpan.
     */
    public static SpannableString formatActivityFeed(final Context context, final ActivityFeedItem item, int formatResource, Object... args) {

        Object[] strings = new Object[args.length];

        CharacterStyle[] spans = new CharacterStyle[args.length];

        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];

            if (arg instanceof Attendee) {
                Attendee a = (Attendee) arg;
                strings[i] = a.getName();
                spans[i] = new UserSpan(context, a.getId(), item.getId());
            } else if (arg instanceof ActivityFeedReference) {
                ActivityFeedReference ref = ((ActivityFeedReference) arg);
                strings[i] = ref.getName();
                if (ref.getType().equalsIgnoreCase("item")) {
                    spans[i] = new ItemSpan(context, String.valueOf(ref.getId()), item.getId());
                } else {
                    spans[i] = new UserSpan(context, ref.getId(), item.getId());
                }
            } else if (arg instanceof List) {
                // An unchecked cast: the list's elements are taken to be ActivityFeedReference.
                List<ActivityFeedReference> referenceList = (List<ActivityFeedReference>) arg;
                strings[i] = context.getString(R.string.num_users, Integer.toString(referenceList.size()));
                spans[i] = new UserListSpan(context, referenceList);
            } else {
                strings[i] = arg.toString();
                spans[i] = new SpacerSpan();
            }
        }

        // Each element of strings is cast to String below, so getName and getString results must
        // be Strings.
        String result = context.getString(formatResource, strings);
        SpannableString sp = new SpannableString(result);
        try {
            //Text before the first argument
            sp.setSpan(new SpacerSpan(), 0, result.indexOf((String) strings[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int currentSpanStart = result.indexOf((String) strings[0]);
            for (int i = 0; i < strings.length; i++) {
                String string = (String) strings[i];
                int currentSpanEnd = currentSpanStart + string.length();
                sp.setSpan(spans[i], currentSpanStart, currentSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //Set space between current user span and next user span
                if (i < strings.length - 1) {
                    // Each search starts after the previous argument, so the arguments must appear
                    // in the result in the same order as args. Otherwise indexOf returns -1 and
                    // setSpan throws.
                    currentSpanStart = result.indexOf((String) strings[i + 1], currentSpanEnd);
                    sp.setSpan(new SpacerSpan(), currentSpanEnd, currentSpanStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    currentSpanStart = currentSpanEnd;
                }
            }

            //Ending Space
            String lastString = (String) strings[strings.length - 1];
            int lastSpanEnd = result.lastIndexOf(lastString) + lastString.length();
            sp.setSpan(new SpacerSpan(), lastSpanEnd, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            Logger.error(TAG, "Error creating spannable for activity feed string: " + result, e);
        }
        return sp;
    }
}
