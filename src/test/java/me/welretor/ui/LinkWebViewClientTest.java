/*
 * Tests LinkWebViewClient and the chrome client of a web page. request builds a WebResourceRequest
 * through a dynamic proxy: getUrl returns the parsed url, and every other method returns the same
 * empty map, which stands in as the request headers. clicksAndAuthHeader checks that link clicks
 * are taken over, reported to the listener and turned into started activities. It also checks that
 * API requests are fetched by the client while other requests are left to the WebView.
 * fullscreenVideoPlays hands the chrome client a custom view that holds a VideoView and checks
 * that VideoViewActivity plays its uri.
 */
package me.welretor.ui;

import android.app.Activity;
import android.net.Uri;
import android.webkit.*;
import android.widget.*;
import java.lang.reflect.Proxy;
import java.util.*;
import me.welretor.*;
import me.welretor.ahpannualinternational1.R;
import me.welretor.stub.ApiServerStub;
import me.welretor.ui.phone.UrlFragmentActivity;
import org.apache.commons.io.IOUtils;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkWebViewClientTest {
	Activity a = Robolectric.buildActivity(Activity.class).get();
	WebResourceRequest request(String url) {
		Map<String, String> h = new HashMap<>();
		return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
				(p, m, x) -> m.getName().equals("getUrl") ? Uri.parse(url) : h);
	}
	@Test
	public void clicksAndAuthHeader() throws Exception {
		ApiServerStub server = AppLauncher.startApiServer();
		a.getSharedPreferences("api_credentials", 0).edit().putString("access_token", "t").commit();
		LinkWebViewClient c = new LinkWebViewClient(a);
		List<String> urls = new ArrayList<>();
		c.setLinkClickListener(urls::add);
		// Both urls are taken over. The list shows the app-scheme link reported without its
		// leading host part.
		assertTrue(c.shouldOverrideUrlLoading(null, "dd-app://dummy-base.example/dd://item/5"));
		assertTrue(c.shouldOverrideUrlLoading(null, "https://x.org/p"));
		assertEquals("[dd://item/5, https://x.org/p]", urls.toString());
		// One started activity carries the outside url as its data, and the other carries item id
		// 5.
		assertEquals("https://x.org/p", shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals("5", shadowOf(a).getNextStartedActivity().getStringExtra("item_id"));
		// The request to the stub's users path is fetched by the client, and the body holds the
		// stub user's name. The outside url returns null, leaving that load to the WebView.
		assertTrue(IOUtils.toString(c.shouldInterceptRequest(null, request(server.getBaseUrl() + "users/1001")).getData(), "UTF-8").contains("Alice"));
		assertNull(c.shouldInterceptRequest(null, request("https://x.org/p")));
		server.stop();
	}
	@Test
	public void fullscreenVideoPlays() {
		Activity a = Robolectric.buildActivity(UrlFragmentActivity.class, UrlFragmentActivity.createIntent(this.a, "https://x.org/")).setup().get();
		WebView page = (WebView) ((UrlFragmentActivity) a).getSupportFragmentManager().getFragments().get(0).getView();
		FrameLayout holder = new FrameLayout(a);
		VideoView v = new VideoView(a);
		holder.addView(v);
		// The video uri is written straight into the VideoView's mUri field by reflection, with no
		// setVideoURI call.
		ReflectionHelpers.setField(v, "mUri", Uri.parse("https://x.org/v.mp4"));
		// Makes the VideoView the holder's focused child.
		holder.requestChildFocus(v, v);
		shadowOf(page).getWebChromeClient().onShowCustomView(holder, null);
		VideoView played = Robolectric.buildActivity(VideoViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get().findViewById(R.id.video_view);
		assertEquals("https://x.org/v.mp4", shadowOf(played).getVideoURIString());
		// 1 is the shadow's start state, so playback began.
		assertEquals(1, shadowOf(played).getCurrentVideoState());
	}
}
