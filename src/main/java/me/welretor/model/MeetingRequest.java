/*
 * Holds one meeting request from a fixed requester to an invitee. A request can also name an
 * exhibitor and carry a message and a time slot. The class and its nested TimeSlot are
 * Serializable, so a whole request travels in an Intent extra or in fragment arguments. The id is
 * a random UUID made once per object. The invitee, exhibitor details, message, slot and canceled
 * flag stay settable after construction.
 */
package me.welretor.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * A meeting the current attendee asks another attendee (or an exhibitor's staff member) for.
 */
public class MeetingRequest implements Serializable {

	/** A meeting time: start and end in epoch milliseconds. */
	public static class TimeSlot implements Serializable {
		private final long start;
		private final long end;

		public TimeSlot(long start, long end) {
			this.start = start;
			this.end = end;
		}

		public long getStart() {
			return start;
		}

		public long getEnd() {
			return end;
		}

		/**
		 * Slots are half-open, so slots that only touch do not overlap. For 9:00–10:00 against
		 * 10:00–11:00, other.start < end is 10:00 < 10:00, which is false. For 9:30–10:30 against
		 * 10:00–11:00, both tests hold and the result is true.
		 */
		public boolean overlaps(TimeSlot other) {
			return start < other.end && other.start < end;
		}

		/**
		 * Two slots are equal when both bounds match, and hashCode mixes the same two fields, so
		 * equal slots hash alike in sets and maps.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof TimeSlot && ((TimeSlot) o).start == start && ((TimeSlot) o).end == end;
		}

		@Override
		public int hashCode() {
			return Long.valueOf(start).hashCode() * 31 + Long.valueOf(end).hashCode();
		}
	}

	/**
	 * The initializer runs only for new objects. A deserialized request keeps the id it was
	 * written with, while each newly built request gets a fresh one.
	 */
	private final String id = UUID.randomUUID().toString();
	private final Attendee requester;
	private Attendee invitee;
	private String exhibitorItemId;
	private String exhibitorName;
	private String boothIdentifier;
	private String targetedOfferId;
	private String message;
	private TimeSlot timeSlot;
	private boolean canceled;

	public MeetingRequest(Attendee requester, Attendee invitee) {
		this.requester = requester;
		this.invitee = invitee;
	}

	public String getId() {
		return id;
	}

	public Attendee getRequester() {
		return requester;
	}

	public Attendee getInvitee() {
		return invitee;
	}

	public void setInvitee(Attendee invitee) {
		this.invitee = invitee;
	}

	public String getExhibitorItemId() {
		return exhibitorItemId;
	}

	public String getExhibitorName() {
		return exhibitorName;
	}

	public String getBoothIdentifier() {
		return boothIdentifier;
	}

	public String getTargetedOfferId() {
		return targetedOfferId;
	}

	/**
	 * Sets all four exhibitor fields in one call; pass null to leave a field empty.
	 * MeetingDetailsFragment adds the exhibitor name after the invitee only when that name is
	 * non-null.
	 */
	public void setExhibitor(String exhibitorItemId, String exhibitorName, String boothIdentifier, String targetedOfferId) {
		this.exhibitorItemId = exhibitorItemId;
		this.exhibitorName = exhibitorName;
		this.boothIdentifier = boothIdentifier;
		this.targetedOfferId = targetedOfferId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public TimeSlot getTimeSlot() {
		return timeSlot;
	}

	public void setTimeSlot(TimeSlot timeSlot) {
		this.timeSlot = timeSlot;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
