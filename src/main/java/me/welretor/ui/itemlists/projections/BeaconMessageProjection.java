package me.welretor.ui.itemlists.projections;

/**
 * Beacon message columns. Column 1 is has_seen, which DDProvider reads to decide whether a
 * duplicate message may replace the stored one.
 */
public class BeaconMessageProjection {
	public static final String[] COLUMNS = {
			"beacon_message_id", "has_seen", "beacon_id", "major_id", "minor_id", "start_time", "end_time",
			"message_title", "message_text"
	};
}
