package com.galsario.remote.progress;

/**
 * The progress of the account's sign-in as the older account page follows it: STLoginState's machine.
 */
public class LoginProgress extends STLoginState {
	private int errorCode;
	private String errorInfo;

	/** Why the last sign-in ended signed out (0: no error), and the server's message about it. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
