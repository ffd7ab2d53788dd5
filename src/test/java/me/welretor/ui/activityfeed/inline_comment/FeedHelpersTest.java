/*
 * Robolectric tests of three feed helpers: the smooth scrolls of the custom linear layout manager,
 * the show-once guard of the post error dialog, and the lock on the bottom sheet behavior. Each
 * test builds its views on one activity created per test instance. It advances the paused main
 * looper by hand so that scroll animations and fragment transactions finish before each assertion.
 */
package me.welretor.ui.activityfeed.inline_comment;

import android.os.Looper;
import android.view.*;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedHelpersTest {
	AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	/**
	 * Advances the main looper's clock by ms and runs every message due in that window. idle(0)
	 * runs only what is already due, such as pending fragment transactions.
	 */
	void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	@Test
	public void scrollsAndErrorDialog() {
		RecyclerView rv = new RecyclerView(a);
		ActivityFeedLinearLayoutManager m = new ActivityFeedLinearLayoutManager(a);
		rv.setLayoutManager(m);
		rv.setAdapter(new RecyclerView.Adapter() {
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
				View v = new View(a);
				v.setMinimumHeight(100);
				return new RecyclerView.ViewHolder(v) {};
			}
			public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {}
			public int getItemCount() { return 50; }
		});
		// A height of 500 with 100-pixel rows lays out five rows, so position 20 starts off screen
		// and can only be reached by scrolling.
		a.setContentView(rv, new ViewGroup.LayoutParams(-1, 500));
		idle(100);
		m.smoothScrollToPositionWithOffset(20, 100);
		idle(3000);
		// A bottom of 400 in a 500-pixel list leaves 100 pixels below the row, which equals the
		// offset passed, so the offset is measured from the list's bottom edge.
		assertEquals(400, m.findViewByPosition(20).getBottom());
		m.smoothScrollToTop();
		idle(3000);
		assertEquals(0, m.findViewByPosition(0).getTop());
		FragmentManager fm = a.getSupportFragmentManager();
		// The looper is drained between the two calls, so the second call can see the dialog
		// committed by the first and must add nothing.
		for (int i = 0; i < 2; i++, idle(0)) InlineCommentPostErrorDialog.Companion.showIfAbsent(fm);
		assertEquals(1, fm.getFragments().size());
		assertTrue(((DialogFragment) fm.getFragments().get(0)).getDialog().isShowing());
	}
	@Test
	public void lockedBottomSheetIgnoresGestures() {
		LockingBottomSheetBehavior<View> b = new LockingBottomSheetBehavior<>(a, Robolectric.buildAttributeSet().build());
		CoordinatorLayout c = new CoordinatorLayout(a);
		b.setLocked(true);
		// Action 0 is ACTION_DOWN at the origin, and a locked sheet must not intercept it.
		assertFalse(b.onInterceptTouchEvent(c, c, MotionEvent.obtain(0, 0, 0, 0, 0, 0)));
		assertFalse(b.onStartNestedScroll(c, c, c, c, View.SCROLL_AXIS_VERTICAL, 0));
		b.setLocked(false);
		assertTrue(b.onStartNestedScroll(c, c, c, c, View.SCROLL_AXIS_VERTICAL, 0));
	}
}
