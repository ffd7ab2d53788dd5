/*
 * On a fresh start only, the activity adds the settings fragment under PREFERENCES_TAG, starts
 * beacon scanning when the stored flag allows it, and queues push registration and the offline
 * download. startBeaconService and onRequestPermissionsResult share REQUEST_BEACON_PERMISSIONS. If
 * permissions are missing, the scan starts only after the user grants them. If the user refuses,
 * the stored flag is cleared. onActivityResult finds the fragment again by the same tag, so the
 * tag in onCreate and in the lookup must stay the same.
 */
package me.welretor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.ahpannualinternational1.R;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.fcm.PushRegistrationService;
import me.welretor.ibeacon.BeaconService;
import me.welretor.ui.PreferencesFragment;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;

/**
 * The main screen: shows the settings (PreferencesFragment), registers for push messages, fetches
 * the offline files and runs beacon scanning while the stored beacon flag is on.
 */
public class MainTabActivity extends AppCompatActivity {
	private static final int REQUEST_BEACON_PERMISSIONS = 5;
	private static final String PREFERENCES_TAG = "preferences";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		// After recreation the fragment manager restores the fragment itself. Adding it again
		// would stack a second copy and queue the services a second time.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.root_container, new PreferencesFragment(), PREFERENCES_TAG)
					.commit();
			if (AppPreferences.isBeaconNotificationsEnabled(this)) {
				startBeaconService();
			}
			PushRegistrationService.Companion.enqueue(this);
			DownloadFileService.enqueueDownload(this);
		}
	}

	/**
	 * Starts beacon scanning, asking first for the permissions it needs. When they are refused,
	 * the stored beacon flag is turned off again.
	 */
	public void startBeaconService() {
		List<String> missing = new ArrayList<>();
		// The list depends on the platform level. On API 33 three permissions are checked
		// (location, Bluetooth scan, notifications), and on API 30 only location.
		for (String permission : beaconPermissions()) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			BeaconService.start(this);
		} else {
			// The request code lets onRequestPermissionsResult pick this answer out from any other
			// permission request.
			ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_BEACON_PERMISSIONS);
		}
	}

	private static List<String> beaconPermissions() {
		List<String> permissions = new ArrayList<>();
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permissions.add(Manifest.permission.BLUETOOTH_SCAN);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions.add(Manifest.permission.POST_NOTIFICATIONS);
		}
		return permissions;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_BEACON_PERMISSIONS) {
			return;
		}
		// The request counts as granted when the result count matches the permission count and
		// each result is PERMISSION_GRANTED. One denial among three clears the stored flag, so
		// onCreate will not try beacons again.
		boolean granted = grantResults.length == permissions.length;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			BeaconService.start(this);
		} else {
			AppPreferences.setBeaconNotificationsEnabled(this, false);
		}
	}

	/**
	 * The event switch is started with this activity, so its result is handed to the settings.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment is looked up by the tag it was added with in onCreate.
		Fragment preferences = getSupportFragmentManager().findFragmentByTag(PREFERENCES_TAG);
		if (requestCode == OnBoardingFlowActivity.REQUEST_EVENT_SWITCH && preferences != null) {
			preferences.onActivityResult(requestCode, resultCode, data);
		}
	}
}
