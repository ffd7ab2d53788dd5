/*
 * Posts a sender object with a user id on the default EventBus; as a plain class, two events
 * compare by identity.
 */
package me.welretor.events

import org.greenrobot.eventbus.EventBus

class SenderUserEvent(
    val sender: Any,
    val userId: String
) {
    companion object {
        fun post(sender: Any, userId: String) {
            EventBus.getDefault().post(SenderUserEvent(sender, userId))
        }
    }
}
