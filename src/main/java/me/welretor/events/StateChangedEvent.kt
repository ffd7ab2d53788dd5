/*
 * Posts a sticky flag on the default EventBus, which keeps the latest one for subscribers that
 * register later.
 */
package me.welretor.events

import org.greenrobot.eventbus.EventBus

class StateChangedEvent(
    val changed: Boolean
) {
    companion object {
        fun postSticky(changed: Boolean) {
            EventBus.getDefault().postSticky(StateChangedEvent(changed))
        }
    }
}
