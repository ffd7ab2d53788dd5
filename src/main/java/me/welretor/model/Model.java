package me.welretor.model;

/**
 * Marks the app's data models, such as the suggestions built from the local tables.
 */
public interface Model {
}
