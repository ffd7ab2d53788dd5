package me.welretor.model.activityfeed;

/**
 * Kinds of activity feed entries. The ordinal is what the activity table's type column stores.
 */
public enum ActivityType {
	POST,
	PROMOTED_POST,
	POLL,
	UPCOMING_SESSIONS,
	SURVEYS_TO_COMPLETE,
	RATINGS_TO_COMPLETE,
	SATISFACTION,
	REACT_VIEW,
	TARGETED_OFFER
}
