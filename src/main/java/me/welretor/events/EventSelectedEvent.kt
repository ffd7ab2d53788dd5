/*
 * Posts an event selection on the default EventBus; the id is private, so subscribers can read
 * only hasEventChanged, though equals and toString still use the id.
 */
package me.welretor.events

import org.greenrobot.eventbus.EventBus

data class EventSelectedEvent(
    private val selectedEventId: String,
    val hasEventChanged: Boolean,
) {
    companion object {
        fun post(selectedEventId: String, hasEventChanged: Boolean) {
            EventBus.getDefault().post(EventSelectedEvent(selectedEventId, hasEventChanged))
        }
    }
}
