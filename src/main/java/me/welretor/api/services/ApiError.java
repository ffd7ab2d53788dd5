package me.welretor.api.services;

/**
 * A failed API call: either an error answer (statusCode is the HTTP status) or no usable answer at
 * all (statusCode is NO_ANSWER and the cause is set).
 */
public class ApiError extends Exception {
	public static final int NO_ANSWER = -1;

	private final int statusCode;

	public ApiError(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public ApiError(String message, Throwable cause) {
		super(message, cause);
		this.statusCode = NO_ANSWER;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
