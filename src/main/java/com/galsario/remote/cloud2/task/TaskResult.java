package com.galsario.remote.cloud2.task;

/**
 * How a CloudAccessTask ended: its status (STATUS_DONE or STATUS_FAILED), the server's HTTP answer (apiState) and
 * the message the server sent with a failure.
 */
public class TaskResult {
	public static final int STATUS_DONE = 0;
	public static final int STATUS_FAILED = 1;

	public final int status;
	public final int apiState;
	public final String message;

	public TaskResult(int status, int apiState, String message) {
		this.status = status;
		this.apiState = apiState;
		this.message = message;
	}
}
