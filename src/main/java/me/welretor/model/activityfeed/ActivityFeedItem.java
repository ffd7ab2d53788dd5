package me.welretor.model.activityfeed;

/**
 * One entry of the activity feed.
 */
public class ActivityFeedItem {
    private final String id;

    public ActivityFeedItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
