/*
 * Stand-in for the Twitter Kit's SessionManager: holds the active session.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
	private T activeSession;

	SessionManager() {
	}

	public T getActiveSession() {
		return activeSession;
	}

	public void setActiveSession(T session) {
		activeSession = session;
	}

	public void clearActiveSession() {
		activeSession = null;
	}
}
