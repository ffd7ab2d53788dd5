/*
 * Robolectric tests of the sequence of states the suggestion LiveData emits for hashtag and
 * mention searches, run against a stub API server started per test. The observer turns each state
 * into a log string: a result becomes filter=data, and any other state becomes its class name.
 * run() issues one search, advances the clock past the debounce, waits for a result and then
 * returns and clears the log, so each assertion sees only the states produced by that one search.
 */
package me.welretor.ui.activityfeed.inline_comment.suggestions;

import android.os.Looper;
import java.time.Duration;
import java.util.*;
import me.welretor.AppLauncher;
import me.welretor.stub.ApiServerStub;
import me.welretor.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import me.welretor.ui.activityfeed.inline_comment.suggestions.SuggestionsLiveData.*;
import static me.welretor.ui.activityfeed.inline_comment.suggestions.SuggestionsLiveData.QueryType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsLiveDataTest {
	ApiServerStub server;
	SuggestionsLiveData live;
	List<String> log = new ArrayList<>();
	@Before
	public void setUp() throws Exception {
		server = AppLauncher.startApiServer();
		SecurePreferenceStore.setPassphrase("k".toCharArray());
		// Stores an access token in the api_credentials preferences before the LiveData is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("api_credentials", 0).edit().putString("access_token", "t").commit();
		live = new SuggestionsLiveData(new BaseAndroidViewModel(RuntimeEnvironment.getApplication()));
		live.observeForever(s -> log.add(s instanceof State.Result ? ((State.Result) s).getFilter() + "=" + ((State.Result) s).getData() : s.getClass().getSimpleName()));
	}
	void await(int n) throws Exception {
		// Polls at most 100 times, 50 ms apart. It always makes at least n rounds, then keeps
		// going while the latest log entry is not a result (it has no "="). An empty log ends the
		// wait once n rounds have passed, so await(0) returns at once when the log is empty or
		// already ends in a result.
		for (int i = 0; i < 100 && (i < n || !log.isEmpty() && !log.get(log.size() - 1).contains("=")); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	String run(String filter, QueryType type, int debounceMs) throws Exception {
		live.search(filter, type);
		await(0);
		// Advances virtual time by the debounce so that a delayed query can fire. With 0 the query
		// stays pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(debounceMs));
		await(10);
		String s = log.toString();
		log.clear();
		return s;
	}
	@Test
	public void localThenCachedApiResult() throws Exception {
		// The two-letter hashtag search first emits a result, then Loading and a second result.
		assertEquals("[Idle, Al=[], Loading, Al=[]]", run("Al", HASH_TAG, 350));
		assertEquals("[Idle, Ali=[], Loading, Ali=[AtMentionSuggestion(userId=1001, fullName=Alice Anderson, imageUrl=, initials=AA, title=Program Director)]]", run("Ali", AT_MENTION, 350));
		server.stop();
	}
	@Test
	public void shortZeroStaleAndFailure() throws Exception {
		// Unlike the two-letter hashtag, the two-letter mention emits a result with no Loading
		// state.
		assertEquals("[Idle, Ma=[]]", run("Ma", AT_MENTION, 350));
		assertEquals("[Idle, zz=[], Loading, zz=[]]", run("zz", HASH_TAG, 350));
		// Extending zz to zzz after zz's empty answer emits only a result, with no Idle or
		// Loading.
		assertEquals("[zzz=[]]", run("zzz", HASH_TAG, 350));
		assertEquals("[Idle, key=[]]", run("key", HASH_TAG, 0));
		// Lets the pending key query fire. Its Loading shows up at the start of the next run's
		// log, but its result never appears because the search for n replaces it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertEquals("[Loading, Idle, n=[]]", run("n", AT_MENTION, 350));
		server.stop();
		String k = "keyn=[HashTagSuggestion(hashTag=keynote), HashTagSuggestion(hashTag=keynote2024)]";
		// With the server stopped, the keyn search still ends with the same two hashtags after
		// Loading, as it did before the call.
		assertEquals("[Idle, " + k + ", Loading, " + k + "]", run("keyn", HASH_TAG, 350));
	}
}
