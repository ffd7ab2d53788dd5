/*
 * Shows a web page inside the tab screen. The activity sets its title from the url, and
 * createFragment passes that url on as the argument of a UrlFragment. The fragment builds a
 * WebView with JavaScript enabled and loads the url. EXTRA_URL is used both as the intent extra
 * and as the fragment argument key.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.LinkWebViewClient;
import me.welretor.ui.VideoFullscreenChromeClient;

/**
 * Shows a web page inside the app. Links clicked on the page go through LinkWebViewClient, a
 * fullscreen video through VideoFullscreenChromeClient.
 */
public class UrlFragmentActivity extends TabFragmentActivity {
	/**
	 * Protected so subclasses such as ReactPluginFragmentActivity store their url under the same
	 * key that onCreate and createFragment read.
	 */
	protected static final String EXTRA_URL = "url";

	public static Intent createIntent(Context context, String url) {
		Intent intent = new Intent(context, UrlFragmentActivity.class);
		intent.putExtra(EXTRA_URL, url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title comes from getScreenTitle, so a subclass can change it without touching
		// onCreate.
		setTitle(getScreenTitle(getIntent().getStringExtra(EXTRA_URL)));
	}

	/**
	 * The page's host stands as the title until the page is shown.
	 */
	protected String getScreenTitle(String url) {
		return Uri.parse(url).getHost();
	}

	@Override
	protected Fragment createFragment() {
		return UrlFragment.newInstance(getIntent().getStringExtra(EXTRA_URL));
	}

	public static class UrlFragment extends BaseFragment {
		private WebView webView;

		static UrlFragment newInstance(String url) {
			Bundle args = new Bundle();
			args.putString(EXTRA_URL, url);
			UrlFragment fragment = new UrlFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			initFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// A new WebView is built on every onCreateView, so the page loads again whenever the
			// view is recreated.
			webView = new WebView(inflater.getContext());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new LinkWebViewClient(inflater.getContext()));
			webView.setWebChromeClient(new VideoFullscreenChromeClient(requireActivity()));
			webView.loadUrl(getArguments().getString(EXTRA_URL));
			return webView;
		}

		@Override
		public void onDestroyView() {
			// Releases the WebView's resources. Clearing the field drops the destroyed view until
			// onCreateView builds the next one.
			webView.destroy();
			webView = null;
			super.onDestroyView();
		}

		@Override
		public String getScreenName() {
			return "webView";
		}
	}
}
