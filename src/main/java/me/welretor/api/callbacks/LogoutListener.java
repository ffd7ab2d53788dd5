package me.welretor.api.callbacks;

/**
 * Told by LogoutCallback once the logout call has ended, whatever its outcome.
 */
public interface LogoutListener {
	void onLogoutCompleted();
}
