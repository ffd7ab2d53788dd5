/*
 * Carries an activity id and a comment to EventBus subscribers; post builds the event and sends it
 * on the default bus.
 */
package me.welretor.events

import me.welretor.model.Comment
import org.greenrobot.eventbus.EventBus

data class CommentAtMentionEvent(
    val activityId: String,
    val comment: Comment
) {
    companion object {
        fun post(activityId: String, comment: Comment) {
            EventBus.getDefault().post(CommentAtMentionEvent(activityId, comment))
        }
    }
}
