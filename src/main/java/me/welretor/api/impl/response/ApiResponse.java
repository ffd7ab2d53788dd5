package me.welretor.api.impl.response;

/**
 * A parsed answer of the API: the answer's "success" flag and its "data", already turned into the
 * model type the call asked for.
 */
public class ApiResponse<T> {
	private final boolean success;
	private final T data;

	public ApiResponse(boolean success, T data) {
		this.success = success;
		this.data = data;
	}

	public boolean getSuccess() {
		return success;
	}

	public T getData() {
		return data;
	}
}
