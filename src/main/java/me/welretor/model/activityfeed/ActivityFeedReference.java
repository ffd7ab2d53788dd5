package me.welretor.model.activityfeed;

/**
 * Something an activity feed entry names: a user or an item. type is "item" for items; any
 * other type names a user.
 */
public class ActivityFeedReference {
    private final String id;
    private final String name;
    private final String type;

    public ActivityFeedReference(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
