package me.welretor.model;

/**
 * How a list orders its entries. The ordinal is what the list table's sort column stores.
 */
public enum ListSortOrder {
	ALPHABETICAL,
	DISPLAY_ORDER,
	NEWEST_FIRST
}
