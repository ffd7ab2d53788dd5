package me.welretor.ui.itemlists.projections;

/**
 * Lead columns, in the order Lead(Cursor) reads them.
 */
public class LeadProjection {
	public static final String[] COLUMNS = {
			"lead_id", "lead_user_id", "lead_first_name", "lead_last_name", "lead_company", "lead_email", "lead_notes",
			"lead_rating", "lead_scanned_by", "lead_scanned_at", "lead_is_synced", "lead_is_temp"
	};
}
