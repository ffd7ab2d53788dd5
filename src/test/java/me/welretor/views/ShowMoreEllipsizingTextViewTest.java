/*
 * Robolectric test of a text view capped at two lines that cuts the overflow to an ellipsis plus
 * "Show more". Tapping the label swaps in the full text with "Show less", and tapping that
 * collapses it again. tapOn draws the view to get a layout, sends a touch down and up on the
 * label, then lets delayed main-looper work run.
 */
package me.welretor.views;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.*;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowMoreEllipsizingTextViewTest {
	Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	ShowMoreEllipsizingTextView v = new ShowMoreEllipsizingTextView(a, Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLines, "2").build());
	String tapOn(String s) {
		v.draw(new Canvas());
		Layout l = v.getLayout();
		// Two characters into the label and two pixels above its baseline, so the touch lands
		// inside the label's glyphs rather than on an edge.
		int o = v.getText().toString().indexOf(s) + 2;
		float x = l.getPrimaryHorizontal(o), y = l.getLineBaseline(l.getLineForOffset(o)) - 2;
		for (int action : new int[]{0, 1})
			v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return v.getText().toString();
	}
	@Test
	public void collapsesAndExpandsOnTap() {
		// 300 pixels wide, height wrap_content (-2).
		a.setContentView(v, new LayoutParams(300, -2));
		v.setText("one\ntwo\nthree\nfour");
		// The collapse happens after layout, so the looper is idled before reading the text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("one\ntwo… Show more", v.getText().toString());
		assertEquals("one\ntwo\nthree\nfour\nShow less", tapOn("Show more"));
		assertEquals("one\ntwo… Show more", tapOn("Show less"));
	}
}
