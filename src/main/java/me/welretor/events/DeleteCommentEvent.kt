/*
 * Posts the id of the activity whose comment was deleted on the default EventBus.
 */
package me.welretor.events

import org.greenrobot.eventbus.EventBus

data class DeleteCommentEvent(
    val activityId: String
) {
    companion object {
        fun post(activityId: String) {
            EventBus.getDefault().post(DeleteCommentEvent(activityId))
        }
    }
}
