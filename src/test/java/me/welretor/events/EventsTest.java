/*
 * Registers the test on the default EventBus with a subscriber that takes any Object, posts one
 * event of each kind through its static or companion helper, and checks what arrived. The first
 * four events are compared by equality in posting order. The sender event is compared by identity,
 * and the sticky state event is read back with getStickyEvent.
 */
package me.welretor.events;

import java.util.*;
import me.welretor.model.Comment;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	List<Object> got = new ArrayList<>();
	@Subscribe
	public void on(Object e) {
		got.add(e);
	}
	@Test
	public void eventsArePosted() {
		EventBus.getDefault().register(this);
		Comment c = new Comment("c", "u", "t");
		CheckinImageClickEvent.post("i");
		CommentAtMentionEvent.Companion.post("a", c);
		DeleteCommentEvent.Companion.post("d");
		EventSelectedEvent.Companion.post("e", true);
		SenderUserEvent.Companion.post(this, "u");
		StateChangedEvent.Companion.postSticky(true);
		assertEquals(Arrays.asList(new CheckinImageClickEvent("i"), new CommentAtMentionEvent("a", c), new DeleteCommentEvent("d"),
				new EventSelectedEvent("e", true)), got.subList(0, 4));
		assertSame(this, ((SenderUserEvent) got.get(4)).getSender());
		assertTrue(EventBus.getDefault().getStickyEvent(StateChangedEvent.class).getChanged());
		// Unregistering stops this instance from receiving events posted later.
		EventBus.getDefault().unregister(this);
	}
}
