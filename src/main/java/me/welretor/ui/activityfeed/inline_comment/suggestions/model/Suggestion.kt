package me.welretor.ui.activityfeed.inline_comment.suggestions.model

import me.welretor.model.Model

/**
 * One entry offered while typing a comment: a user to mention or a hash tag.
 */
sealed class Suggestion : Model
