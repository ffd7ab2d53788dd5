package me.welretor.db.model;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

/**
 * A note the user wrote on a session, kept in the old session-notes database
 * (table "session_notes").
 */
public class SessionNote extends AbstractModel {

    public static final Table TABLE = new Table(SessionNote.class, "session_notes");

    public static final Property.StringProperty ITEM_ID = new Property.StringProperty(TABLE, "itemId");
    public static final Property.StringProperty SESSION_NAME = new Property.StringProperty(TABLE, "sessionName");
    public static final Property.StringProperty NOTE = new Property.StringProperty(TABLE, "note");
    /** When the note was last changed, in milliseconds since the epoch. */
    public static final Property.LongProperty UPDATED = new Property.LongProperty(TABLE, "updated");

    /** Oldest note first. */
    public static final Order SORT_ORDER = UPDATED.asc();

    public SessionNote(SquidCursor<SessionNote> cursor) {
        readPropertiesFromCursor(cursor);
    }

    public String getItemId() {
        return get(ITEM_ID);
    }

    public String getSessionName() {
        return get(SESSION_NAME);
    }

    public String getNote() {
        return get(NOTE);
    }

    public Long getUpdated() {
        return get(UPDATED);
    }
}
