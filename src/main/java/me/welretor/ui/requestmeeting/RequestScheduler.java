package me.welretor.ui.requestmeeting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.welretor.model.Attendee;
import me.welretor.model.MeetingRequest;

/**
 * Finds free meeting times and books meeting requests. Booked requests are kept for the whole
 * process, so a time booked for an attendee is no longer offered to anyone meeting them.
 */
public class RequestScheduler {
	public static final int DEFAULT_MEETING_MINUTES = 30;
	static final int DAYS_AHEAD = 3;
	static final int FIRST_HOUR = 9;
	static final int LAST_HOUR = 17;

	public enum BookingResult { BOOKED, SLOT_TAKEN }

	private static final List<MeetingRequest> bookedRequests = new ArrayList<>();

	private final Attendee currentAttendee;
	private final Attendee targetUser;
	private List<MeetingRequest.TimeSlot> availability;

	/** Exhibitor flow: the invitee is picked later from the booth staff. */
	public RequestScheduler(Attendee currentAttendee) {
		this(currentAttendee, null);
	}

	public RequestScheduler(Attendee currentAttendee, Attendee targetUser) {
		this.currentAttendee = currentAttendee;
		this.targetUser = targetUser;
	}

	public Attendee getCurrentAttendee() {
		return currentAttendee;
	}

	public Attendee getTargetUser() {
		return targetUser;
	}

	/**
	 * Works out the meeting times of meetingMinutes length, from now over the next DAYS_AHEAD
	 * days between FIRST_HOUR and LAST_HOUR, at which neither the current attendee nor user
	 * (may be null) has a booked meeting.
	 */
	public List<MeetingRequest.TimeSlot> loadAvailability(Attendee user, int meetingMinutes) {
		long now = System.currentTimeMillis();
		long length = meetingMinutes * 60_000L;
		List<MeetingRequest.TimeSlot> slots = new ArrayList<>();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now);
		for (int d = 0; d < DAYS_AHEAD; d++) {
			Calendar slotStart = (Calendar) day.clone();
			slotStart.set(Calendar.HOUR_OF_DAY, FIRST_HOUR);
			slotStart.set(Calendar.MINUTE, 0);
			slotStart.set(Calendar.SECOND, 0);
			slotStart.set(Calendar.MILLISECOND, 0);
			Calendar dayEnd = (Calendar) slotStart.clone();
			dayEnd.set(Calendar.HOUR_OF_DAY, LAST_HOUR);
			for (long start = slotStart.getTimeInMillis(); start + length <= dayEnd.getTimeInMillis(); start += length) {
				MeetingRequest.TimeSlot slot = new MeetingRequest.TimeSlot(start, start + length);
				if (start > now && !isBooked(slot, currentAttendee) && !isBooked(slot, user)) {
					slots.add(slot);
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		availability = slots;
		return slots;
	}

	/**
	 * The times found by the last loadAvailability; loaded for the current attendee alone with
	 * the default length when none was loaded.
	 */
	public List<MeetingRequest.TimeSlot> getAvailability() {
		if (availability == null) {
			loadAvailability(targetUser, DEFAULT_MEETING_MINUTES);
		}
		return availability;
	}

	/**
	 * Books the request's time unless the requester or the invitee already has a meeting then.
	 */
	public BookingResult book(MeetingRequest request) {
		synchronized (bookedRequests) {
			if (isBooked(request.getTimeSlot(), request.getRequester())
					|| isBooked(request.getTimeSlot(), request.getInvitee())) {
				return BookingResult.SLOT_TAKEN;
			}
			bookedRequests.add(request);
		}
		if (availability != null) {
			availability.remove(request.getTimeSlot());
		}
		return BookingResult.BOOKED;
	}

	/**
	 * Marks the booked request canceled and frees its time.
	 */
	public static void cancel(MeetingRequest request) {
		synchronized (bookedRequests) {
			MeetingRequest booked = find(request.getId());
			if (booked != null) {
				booked.setCanceled(true);
			}
		}
		request.setCanceled(true);
	}

	/**
	 * The booked request with this id, or null.
	 */
	public static MeetingRequest find(String requestId) {
		synchronized (bookedRequests) {
			for (MeetingRequest booked : bookedRequests) {
				if (booked.getId().equals(requestId)) {
					return booked;
				}
			}
		}
		return null;
	}

	private static boolean isBooked(MeetingRequest.TimeSlot slot, Attendee attendee) {
		if (attendee == null || attendee.getId() == null) {
			return false;
		}
		synchronized (bookedRequests) {
			for (MeetingRequest booked : bookedRequests) {
				if (!booked.isCanceled() && booked.getTimeSlot().overlaps(slot)
						&& (isSame(attendee, booked.getRequester()) || isSame(attendee, booked.getInvitee()))) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isSame(Attendee attendee, Attendee other) {
		return other != null && attendee.getId().equals(other.getId());
	}
}
