/*
 * A bottom sheet behavior that can be frozen with setLocked. While the flag is set, each
 * overridden touch and nested-scroll hook either returns false or returns early instead of
 * delegating to BottomSheetBehavior. The sheet then neither intercepts or handles touches nor
 * starts, consumes or settles nested scrolls and flings. While unlocked, every hook passes its
 * arguments straight to the superclass. The flag starts false.
 */
package me.welretor.ui.activityfeed.inline_comment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

class LockingBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet) : BottomSheetBehavior<V>(context, attrs) {

    private var locked: Boolean = false

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return if (locked) {
            false
        } else super.onInterceptTouchEvent(parent, child, event)
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return if (locked) {
            false
        } else super.onTouchEvent(parent, child, event)

    }

    /**
     * Returning false declines the nested scroll, so CoordinatorLayout does not deliver that
     * gesture's later nested-scroll callbacks to this behavior.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return if (locked) {
            false
        } else super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)

    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (locked) {
            return
        }

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    /**
     * Skipping the superclass means a nested scroll that began unlocked is not settled into a
     * sheet state if the lock is set before the scroll stops.
     */
    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        if (locked) {
            return
        }

        super.onStopNestedScroll(coordinatorLayout, child, target, type)
    }

    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float, velocityY: Float): Boolean {
        return if (locked) {
            false
        } else super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)

    }
}
