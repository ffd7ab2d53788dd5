package me.welretor.ui.activityfeed.inline_comment.suggestions.model

/**
 * A user that can be mentioned, read from a row of AttendeeColumns.Mention.PROJECTION. The
 * initials stand in for the photo when there is none.
 */
data class AtMentionSuggestion(
        val userId: String,
        val fullName: String,
        val imageUrl: String,
        val initials: String,
        val title: String
) : Suggestion()
