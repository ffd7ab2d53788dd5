/*
 * A vertical LinearLayoutManager that ignores requests to bring a child rectangle onto the screen
 * and adds two smooth scrolls. One scrolls to position 0 and snaps the item to the top. The other
 * stops a target item with its bottom a chosen distance above the list's bottom edge. Both set the
 * scroller's target position and pass it to startSmoothScroll.
 */
package me.welretor.ui.activityfeed.inline_comment

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ActivityFeedLinearLayoutManager(private val context: Context) : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
    /**
     * Returning false without scrolling means a child that gains focus or asks to be shown, such
     * as a text field, never makes this layout manager move the list.
     */
    override fun requestChildRectangleOnScreen(recyclerView: RecyclerView, view: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean): Boolean {
        return false
    }

    fun smoothScrollToPositionWithOffset(position: Int, offset: Int) {
        val smoothScroller = OffsetSmoothScroller(context, offset)
        smoothScroller.targetPosition = position
        startSmoothScroll( smoothScroller)
    }

    fun smoothScrollToTop() {
        val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        smoothScroller.targetPosition = 0
        startSmoothScroll( smoothScroller)
    }

    private class OffsetSmoothScroller(context: Context, private val offset: Int) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // Lines the view's bottom up with the box's bottom, then moves it up by offset. For
            // example, boxEnd 1000, viewEnd 1200 and offset 100 give -300, which leaves the view
            // ending at 900, 100 pixels above the bottom.
            return boxEnd - viewEnd - offset
        }
    }
}
