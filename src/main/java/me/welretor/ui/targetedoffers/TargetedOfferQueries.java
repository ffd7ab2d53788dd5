package me.welretor.ui.targetedoffers;

/**
 * Column sets for offer (item) queries.
 */
public class TargetedOfferQueries {

	/**
	 * An exhibitor item with its booth: column 1 is the exhibitor name, column 3 the booth name.
	 */
	public static class OfferColumns {
		public static final String[] PROJECTION = { "items.id", "items.name", "items.image_url", "booth.booth_name" };
	}
}
