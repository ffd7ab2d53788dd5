/*
 * Wraps a clicked image URL and posts it on the default EventBus; @JvmStatic lets Java code call
 * post directly.
 */
package me.welretor.events

import org.greenrobot.eventbus.EventBus

data class CheckinImageClickEvent(
    val imageUrl: String
) {
    companion object {
        @JvmStatic fun post(imageUrl: String) {
            EventBus.getDefault().post(CheckinImageClickEvent(imageUrl))
        }
    }
}
