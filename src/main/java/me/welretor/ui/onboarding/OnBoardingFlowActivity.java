package me.welretor.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.ahpannualinternational1.R;
import me.welretor.config.Keys;
import me.welretor.db.dao.DDProvider;
import me.welretor.events.EventSelectedEvent;
import me.welretor.util.CloudConfigFileManager;

/**
 * Lets the user pick the event, from the events of the cloud config, then opens the main screen.
 * With an event already selected it goes straight on. Started by startEventSwitch it always
 * lists the events and ends with RESULT_OK when the user picked another event. A new event
 * clears the previous event's data, is stored in EventConfigManager and is announced with
 * EventSelectedEvent.
 */
public class OnBoardingFlowActivity extends AppCompatActivity {
	public static final int REQUEST_EVENT_SWITCH = 4;
	private static final String EXTRA_EVENT_SWITCH = "event_switch";

	private final List<String> eventIds = new ArrayList<>();

	public static void startEventSwitch(Activity activity) {
		Intent intent = new Intent(activity, OnBoardingFlowActivity.class);
		intent.putExtra(EXTRA_EVENT_SWITCH, true);
		activity.startActivityForResult(intent, REQUEST_EVENT_SWITCH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isEventSwitch() && EventConfigManager.getInstance(this).getSelectedEventId() != null) {
			openMainScreen();
			return;
		}
		setContentView(R.layout.activity_onboarding);
		setTitle(R.string.onboarding_choose_event);

		List<String> names = new ArrayList<>();
		JSONArray events = (JSONArray) CloudConfigFileManager.getValue(this, Keys.EVENTS);
		for (int i = 0; events != null && i < events.length(); i++) {
			eventIds.add(events.optJSONObject(i).optString("id"));
			names.add(events.optJSONObject(i).optString("name"));
		}
		ListView list = findViewById(R.id.onboarding_events);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectEvent(eventIds.get(position));
			}
		});
	}

	private boolean isEventSwitch() {
		return getIntent().getBooleanExtra(EXTRA_EVENT_SWITCH, false);
	}

	void selectEvent(String eventId) {
		EventConfigManager eventConfig = EventConfigManager.getInstance(this);
		String previousEventId = eventConfig.getSelectedEventId();
		boolean changed = !eventId.equals(previousEventId);
		if (changed) {
			if (previousEventId != null) {
				getContentResolver().delete(DDProvider.ProviderConstants.eventChangedUri, null, null);
			}
			eventConfig.setSelectedEventId(eventId);
		}
		EventSelectedEvent.Companion.post(eventId, changed);

		if (isEventSwitch()) {
			setResult(changed ? RESULT_OK : RESULT_CANCELED);
			finish();
		} else {
			openMainScreen();
		}
	}

	private void openMainScreen() {
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}
}
