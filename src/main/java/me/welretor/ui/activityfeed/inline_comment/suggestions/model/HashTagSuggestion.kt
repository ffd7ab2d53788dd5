package me.welretor.ui.activityfeed.inline_comment.suggestions.model

/**
 * A hash tag, without its leading '#', as stored in the hashtag table.
 */
data class HashTagSuggestion(val hashTag: String) : Suggestion()
