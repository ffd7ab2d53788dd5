/*
 * Immutable value holding a comment's id, its author's user id and its text. All three are fixed
 * at construction and only read back.
 */
package me.welretor.model;

/**
 * A comment on an activity feed item.
 */
public class Comment {

    private final String id;
    private final String userId;
    private final String text;

    public Comment(String id, String userId, String text) {
        this.id = id;
        this.userId = userId;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getText() {
        return text;
    }
}
