package me.welretor.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.util.AppLog;

/**
 * Records analytics events in memory and in the log. Two builder styles start an event:
 * {@code event().type(..).identifier(..).addMetadata(..).track()} and
 * {@code newEvent(type, id).addProperty(..).send()}. An Analytics instance collects events made
 * with {@code addEvent(type).addParam(..).track()} and records them all on {@link #track()}.
 */
public class Analytics {
	private static final String TAG = "Analytics";
	private static final List<Event> recordedEvents = new ArrayList<>();

	private final List<Event> pendingEvents = new ArrayList<>();

	public static Event event() {
		return new Event(null);
	}

	public static Event newEvent(String type, String identifier) {
		return new Event(null).type(type).identifier(identifier);
	}

	/**
	 * Every event recorded so far, oldest first.
	 */
	public static List<Event> getRecordedEvents() {
		synchronized (recordedEvents) {
			return Collections.unmodifiableList(new ArrayList<>(recordedEvents));
		}
	}

	private static void record(Event event) {
		synchronized (recordedEvents) {
			recordedEvents.add(event);
		}
		AppLog.d(TAG, event.toString());
	}

	/**
	 * Starts an event that belongs to this instance; its track() keeps it until this instance's
	 * track() records it.
	 */
	public Event addEvent(String type) {
		return new Event(this).type(type);
	}

	/**
	 * Records the events collected by this instance and forgets them.
	 */
	public void track() {
		List<Event> events;
		synchronized (pendingEvents) {
			events = new ArrayList<>(pendingEvents);
			pendingEvents.clear();
		}
		for (Event event : events) {
			record(event);
		}
	}

	public static class Event {
		private final Analytics owner;
		private String type;
		private String identifier;
		private final Map<String, Object> properties = new LinkedHashMap<>();
		private final List<String> params = new ArrayList<>();

		Event(Analytics owner) {
			this.owner = owner;
		}

		public Event type(String type) {
			this.type = type;
			return this;
		}

		public Event identifier(String identifier) {
			this.identifier = identifier;
			return this;
		}

		public Event addMetadata(String key, String value) {
			properties.put(key, value);
			return this;
		}

		public Event addProperty(String key, Object value) {
			properties.put(key, value);
			return this;
		}

		/**
		 * A parameter without a key; the first one names the event when no identifier is set.
		 */
		public Event addParam(String param) {
			params.add(param);
			return this;
		}

		public void track() {
			if (owner == null) {
				record(this);
			} else {
				synchronized (owner.pendingEvents) {
					owner.pendingEvents.add(this);
				}
			}
		}

		public void send() {
			track();
		}

		public String getType() {
			return type;
		}

		public String getIdentifier() {
			return identifier != null || params.isEmpty() ? identifier : params.get(0);
		}

		public Map<String, Object> getProperties() {
			return Collections.unmodifiableMap(properties);
		}

		public List<String> getParams() {
			return Collections.unmodifiableList(params);
		}

		@Override
		public String toString() {
			return type + " " + getIdentifier() + " " + properties + (params.isEmpty() ? "" : " " + params);
		}
	}
}
