package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows a plugin: its bundle url, whose "module" query parameter names the plugin, opened in the
 * in-app web view with the module's name as the title.
 */
public class ReactPluginFragmentActivity extends UrlFragmentActivity {

	public static Intent createIntent(Context context, String bundleUrl) {
		Intent intent = new Intent(context, ReactPluginFragmentActivity.class);
		intent.putExtra(EXTRA_URL, bundleUrl);
		return intent;
	}

	@Override
	protected String getScreenTitle(String url) {
		String module = Uri.parse(url).getQueryParameter("module");
		return module != null ? module : super.getScreenTitle(url);
	}
}
