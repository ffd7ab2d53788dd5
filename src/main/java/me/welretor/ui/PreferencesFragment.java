/*
 * Builds the settings screen from an XML preference resource and binds each entry to stored user,
 * privacy, notification and messaging state. Clicks save locally, call the API, start or stop
 * services, or open URLs. Setup happens once in onCreatePreferences: look up entries, read
 * cloud-config flags, attach listeners, then fill in values and drop entries whose features are
 * off. The fragment also watches the encrypted preference file so the beacon checkbox follows
 * outside changes. Analytics tracking starts on each resume and stops on stop only when the app is
 * backgrounded.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.activity.MainTabActivity;
import me.welretor.ahpannualinternational1.R;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.Analytics;
import me.welretor.analytics.SessionTracker;
import me.welretor.api.ApiService;
import me.welretor.api.callbacks.LoadingApiCallback;
import me.welretor.api.impl.response.ApiResponse;
import me.welretor.api.services.ApiError;
import me.welretor.config.Keys;
import me.welretor.ibeacon.BeaconService;
import me.welretor.image.ImageUtils;
import me.welretor.model.Attendee;
import me.welretor.model.UserPrivacySettings;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;
import me.welretor.ui.phone.ReactPluginFragmentActivity;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.prefs.EncryptedPreferences;

import org.apache.commons.lang3.StringUtils;

public class PreferencesFragment extends PreferenceFragmentCompat
			implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Filled by findPreference in onCreatePreferences; the listeners dereference them, so each key
	 * must exist in the XML.
	 */
	private CheckBoxPreference receiveFromFollowers, pushToFollowers,
			agendaNotifications, beaconNotifications, allowPrivateMessages;
	private Attendee currentUser;
	private Preference switchEvent, termsOfService, appPrivacyPolicy, eventPrivacyPolicy, aboutThisApp, reactDiagnostic, versionPreference;
	private PreferenceScreen preferenceScreen;
	private PreferenceCategory aboutCategory, messagingCategory;
	/**
	 * Cloud-config flags. notificationsEnabled decides whether the agenda checkbox is wired or
	 * removed, and the two messaging flags decide whether the messaging category stays. Both
	 * messaging flags remain false when social features are unavailable.
	 */
	private boolean notificationsEnabled, messagingEnabled, directMessagingEnabled;
	private SessionTracker analyticsTracker;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the "beaconNotifications" key triggers a refresh; every other change to the shared
		// file is ignored.
		if ("beaconNotifications".equals(key)) {
			refreshBeaconPreference();
		}
	}

	/**
	 * Re-reads the stored beacon flag into the checkbox. It is skipped when the fragment is
	 * detached, because the read needs a context.
	 */
	private void refreshBeaconPreference() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		beaconNotifications.setChecked(AppPreferences.isBeaconNotificationsEnabled(activity));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is fetched here, before onResume and onStop use it.
		analyticsTracker = SessionTracker.getInstance(getContext());
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		Context context = getContext();
		addPreferencesFromResource(R.xml.preferences);
		currentUser = AppPreferences.getCurrentUser(context);
		notificationsEnabled = CloudConfigFileManager.getBoolean(context, Keys.SESSION_NOTIFICATIONS_ENABLED, true);
		preferenceScreen = findPreference("preference_screen");
		receiveFromFollowers = findPreference("receive_from_followers");
		pushToFollowers = findPreference("push_to_followers");
		agendaNotifications = findPreference("agenda_notifications");
		beaconNotifications = findPreference("beacon_notifications");
		allowPrivateMessages = findPreference("allow_private_messages");
		messagingCategory = findPreference("messaging_category");
		switchEvent = findPreference("switch_event");
		appPrivacyPolicy = findPreference("app_privacy_policy");
		termsOfService = findPreference("terms_of_service");
		eventPrivacyPolicy = findPreference("event_privacy_policy");
		aboutCategory = findPreference("about_category");
		aboutThisApp = findPreference("about_this_app");
		reactDiagnostic = findPreference("react_diagnostic");
		versionPreference = findPreference("version");

		// loadSocialSettings must run before bindAccountSettings, which reads the messaging flags
		// it sets.
		loadSocialSettings();
		bindPreferenceListeners();
		bindAccountSettings();

		// With session notifications off, the agenda checkbox is removed from its category,
		// matching the listener that bindPreferenceListeners skipped.
		if (!notificationsEnabled) {
			PreferenceCategory notificationsCategory = findPreference("notifications_category");
			notificationsCategory.removePreference(agendaNotifications);
		}
		aboutCategory.removePreference(reactDiagnostic);
		// Registers on the same named encrypted file that onDestroy unregisters from; the only
		// reaction is the beacon refresh.
		EncryptedPreferences.getSharedPreferences(context, AppPreferences.getPreferencesName(context))
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EncryptedPreferences.getSharedPreferences(getContext(), AppPreferences.getPreferencesName(getContext()))
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The tracker stops only when the whole app has gone to the background, so moving between
		// the app's own screens keeps the session running.
		if(ImageUtils.isAppInBackground()) {
			analyticsTracker.stop();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After an OK result from the event switch, onboarding restarts and this activity
		// finishes, so the settings screen is not left on the back stack.
		if (resultCode == Activity.RESULT_OK && requestCode == OnBoardingFlowActivity.REQUEST_EVENT_SWITCH) {
			Intent intent = new Intent(getActivity(), OnBoardingFlowActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume restarts the tracker and logs a "view" event for settings.
		analyticsTracker.start();
		Analytics.event()
				.type("view")
				.identifier("settings")
				.track();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button closes the hosting activity.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void loadSocialSettings() {
		// When social features are unavailable, both messaging flags keep their default false,
		// which later removes the messaging category.
		if (isMessagingAvailable()) {
			CloudConfigFileManager.getValue(getActivity(), Keys.SOCIAL_NETWORKS);
			messagingEnabled = CloudConfigFileManager.isEnabled(getActivity(),
					Keys.MESSAGING_ENABLED);
			directMessagingEnabled = CloudConfigFileManager.isEnabled(getActivity(),
					Keys.ENABLE_DIRECT_MESSAGING);
		}
	}

	private boolean isMessagingAvailable() {
		return AppPreferences.isSocialAvailable(getActivity());
	}

	/**
	 * currentUser is handed to a background SaveUserTask and set on the application. It is
	 * dereferenced below when messaging is on.
	 */
	private void bindAccountSettings() {
		new SaveUserTask(getActivity().getApplicationContext()).execute(currentUser);
		((WelreTorApplication)getActivity().getApplication()).setCurrentUser(currentUser);
		UserPrivacySettings settings = AppPreferences.getPrivacySettings(getActivity());
		// With no stored privacy settings, the two follower checkboxes keep the state the XML
		// gives them.
		if (settings != null) {
			receiveFromFollowers.setChecked(settings.isReceiveFromFollowers());
			pushToFollowers.setChecked(settings.isPushToFollowers());
		}
		agendaNotifications.setChecked(AppPreferences.isAgendaNotificationsEnabled(getActivity()));
		refreshBeaconPreference();

		// The category is removed only when both messaging kinds are off; either one keeps the
		// private-message checkbox.
		if (!messagingEnabled && !directMessagingEnabled) {
			preferenceScreen.removePreference(messagingCategory);
		} else {
			allowPrivateMessages.setChecked(currentUser.allowsPrivateMessages());
		}

		// The version name is formatted into the flock_version string resource and shown as the
		// version entry's summary.
		String flockVersionPrefFormat = getString(R.string.flock_version, ImageUtils.getVersionName(getActivity()));
		versionPreference.setSummary(flockVersionPrefFormat);
	}

	private void bindPreferenceListeners() {
		// Both follower checkboxes share one listener, because savePrivacySettings sends both
		// values in one settings object.
		Preference.OnPreferenceClickListener followerPrivacyClickListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				savePrivacySettings();
				return true;
			}
		};

		receiveFromFollowers.setOnPreferenceClickListener(followerPrivacyClickListener);
		pushToFollowers.setOnPreferenceClickListener(followerPrivacyClickListener);

		if (notificationsEnabled) {
			agendaNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					final Context context = getActivity().getApplicationContext();
					// The click listener runs after the box has toggled, so isChecked already
					// holds the new value. The alarm service is then asked to create or cancel
					// agenda alarms to match it.
					AppPreferences.setAgendaNotificationsEnabled(context, agendaNotifications.isChecked());

                    trackNotificationToggle(agendaNotifications.isChecked());
					final Intent newAgendaAlarmIntent = AgendaAlarmService.createIntent(
							context,
							agendaNotifications.isChecked() ? AgendaAlarmService.ACTION_CREATE
									: AgendaAlarmService.ACTION_CANCEL);
					AgendaAlarmService.start(context, newAgendaAlarmIntent);
					return true;
				}
			});
		}

		beaconNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Turning beacons on goes through the host, which must be a MainTabActivity;
				// turning them off stops BeaconService directly.
				boolean enabled = beaconNotifications.isChecked();
				AppPreferences.setBeaconNotificationsEnabled(getActivity().getApplicationContext(), enabled);
				trackBluetoothToggle(enabled);
				if (enabled) {
					((MainTabActivity) getActivity()).startBeaconService();
				} else {
					BeaconService.stop(getActivity());
				}
				return true;
			}
		});

		// A change listener gets the new value before it is applied. Returning false keeps the
		// preference from applying it, and updateUserSettings sets the box itself.
		allowPrivateMessages.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				updateUserSettings((Boolean)newValue);
                trackPrivateMessagingToggle((Boolean)newValue);
				return false;
			}
		});

		switchEvent.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				OnBoardingFlowActivity.startEventSwitch(getActivity());
				return true;
			}
		});

		termsOfService.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openUrl(getString(R.string.terms_of_service_url));
				return true;
			}
		});

		appPrivacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openUrl(getString(R.string.privacy_policy_url));
                trackPrivacyPolicyView();
				return true;
			}
		});

		// A blank event_privacy_policy_url resource removes the entry instead of wiring a link
		// with no target.
		if (StringUtils.isBlank(getString(R.string.event_privacy_policy_url))) {
			aboutCategory.removePreference(eventPrivacyPolicy);
		} else {
			eventPrivacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openUrl(getString(R.string.event_privacy_policy_url));
					return true;
				}
			});
		}

		aboutThisApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openUrl(getString(R.string.about_this_app_url));
				return true;
			}
		});

		reactDiagnostic.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent reactNativeIntent = ReactPluginFragmentActivity.createIntent(getActivity(), "https://plugins.example/app/bazaar_diagnostic/0.0.1_0.46.4/bundle/index.android.0.46.4.manifest.bundle?module=Diagnostic#plugin");
				startActivity(reactNativeIntent);
				return true;
			}
		});
	}

	/**
	 * Every policy and about link opens inside the app's URL activity.
	 */
	private void openUrl(String url) {
		Intent webUrlIntent = UrlFragmentActivity.createIntent(getActivity(), url);
		startActivity(webUrlIntent);
	}

	/**
	 * Logs the agenda toggle as "on" or "off".
	 */
	private void trackNotificationToggle(boolean enabled) {
		String state = enabled ? "on" : "off";
		Analytics.event()
				.type("action")
				.identifier("upcomingSessionsNotificationsSettings")
				.addMetadata("ToggledTo", state)
				.track();
	}

	/**
	 * Stored settings change only when the server reports true. When it reports false the checkboxes
	 * keep the new state while the stored copy stays as it was; when the call fails they show the
	 * stored copy again.
	 */
	protected void savePrivacySettings() {
		// These are the values the user has just toggled to.
		boolean pushToFollowersVal = pushToFollowers.isChecked(), receiveFromFollowersVal = receiveFromFollowers
				.isChecked();

		final Context appContext = getActivity().getApplicationContext();
		UserPrivacySettings storedSettings = AppPreferences.getPrivacySettings(appContext);
		// Starting from the stored object keeps its other fields; with nothing stored, a fresh
		// object is used.
		final UserPrivacySettings settings = storedSettings != null ? storedSettings : new UserPrivacySettings();
		settings.setReceiveFromFollowers(receiveFromFollowersVal);
		settings.setPushToFollowers(pushToFollowersVal);

		ApiService.updatePrivacySettings(settings,
				new LoadingApiCallback<Boolean>(getActivity(), R.string.updating_settings_) {

			@Override
			public void onSuccess(ApiResponse<Boolean> response) {
				boolean success = response.getData().booleanValue();
				if (success) {
					AppPreferences.savePrivacySettings(PreferencesFragment.this.getActivity(), settings);
				}
			}

			@Override
			public void onFailure(ApiError error) {
				// With nothing stored, the screen's defaults (on) stand.
				UserPrivacySettings saved = AppPreferences.getPrivacySettings(appContext);
				receiveFromFollowers.setChecked(saved == null || saved.isReceiveFromFollowers());
				pushToFollowers.setChecked(saved == null || saved.isPushToFollowers());
			}
		});
	}

	/**
	 * The local user is changed before the request is sent. The checkbox reflects that at once and
	 * is then set again from the server's copy on success, or set back on failure.
	 */
	protected void updateUserSettings(final boolean allowPrivateMessaging) {
		// The flag is set before sending so the request carries the new value.
		currentUser.setAllowPrivateMessages(allowPrivateMessaging);

		ApiService.updateUser(currentUser, true,
				new LoadingApiCallback<Attendee>(getActivity(), R.string.update_user,
								R.string.settings_updating_user_data) {

			@Override
			public void onSuccess(ApiResponse<Attendee> response) {
				final Attendee updatedUser = response.getData();

				// Only these profile fields are copied from the reply onto the existing object;
				// any other fields on currentUser keep their local values.
				currentUser.setFirstName(updatedUser.getFirstName());
				currentUser.setLastName(updatedUser.getLastName());
				currentUser.setTitle(updatedUser.getTitle());
				currentUser.setCompany(updatedUser.getCompany());
				currentUser.setImageUrl(updatedUser.getImageUrl());
				currentUser.setEmail(updatedUser.getEmail());
				currentUser.setPhone(updatedUser.getPhone());
				currentUser.setAllowPrivateMessages(updatedUser.allowsPrivateMessages());

				((WelreTorApplication) PreferencesFragment.this.getActivity().getApplication())
						.setCurrentUser(currentUser);

				allowPrivateMessages.setChecked(currentUser.allowsPrivateMessages());
			}

			@Override
			public void onFailure(ApiError error) {
				// Restoring the negation relies on the previous value being the opposite of the
				// requested one, which holds for a checkbox toggle.
				currentUser.setAllowPrivateMessages(!allowPrivateMessaging);
				allowPrivateMessages.setChecked(!allowPrivateMessaging);
			}
		});

		// Since onPreferenceChange returns false, this line is what shows the requested value on
		// the checkbox.
		allowPrivateMessages.setChecked(currentUser.allowsPrivateMessages());
	}

	/**
	 * Sent as a "state" event with Type "bluetoothMessages", unlike the other toggles, which are
	 * "action" events.
	 */
	private void trackBluetoothToggle(boolean enabled) {
		Analytics.event()
				.type("state")
				.identifier("settingButton")
				.addMetadata("Type", "bluetoothMessages")
				.addMetadata("ToggledTo", enabled ? "on" : "off")
				.track();
	}

	/**
	 * Logs the private-messaging toggle as "on" or "off".
	 */
	private void trackPrivateMessagingToggle(boolean enabled) {
        Analytics.event()
                .type("action")
                .identifier("allowPrivateMessagingButton")
                .addMetadata("ToggledTo", enabled ? "on" : "off")
                .track();
	}

	/**
	 * Logs that the app privacy policy was opened from settings.
	 */
	private void trackPrivacyPolicyView() {
        Analytics.event()
                .type("action")
                .identifier("privacyPolicy")
                .addMetadata("View", "settings")
                .track();
	}

}
