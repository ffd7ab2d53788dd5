package me.welretor.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import me.welretor.ahpannualinternational1.R;
import me.welretor.db.model.SessionNote;

/**
 * Plain text of the user's session notes for export: a heading, then per note the session name,
 * the time it was last changed and the note, with a blank line between notes.
 */
public final class SessionNoteFormatter {

    private SessionNoteFormatter() {
    }

    public static String format(Context context, List<SessionNote> notes) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        StringBuilder text = new StringBuilder(context.getString(R.string.session_notes_export_title))
                .append("\n\n");
        for (SessionNote note : notes) {
            if (note.getSessionName() != null) {
                text.append(note.getSessionName()).append('\n');
            }
            if (note.getUpdated() != null) {
                text.append(dateFormat.format(new Date(note.getUpdated()))).append('\n');
            }
            text.append(note.getNote() == null ? "" : note.getNote()).append("\n\n");
        }
        return text.toString();
    }
}
