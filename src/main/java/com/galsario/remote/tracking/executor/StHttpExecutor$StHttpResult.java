/*
 * Outcome categories for a request; toHttpResult maps thrown errors onto them.
 */
package com.galsario.remote.tracking.executor;

public enum StHttpExecutor$StHttpResult {
	RESULT_UNKNOWN, RESULT_SUCC, RESULT_FAILED, RESULT_TIMEOUT
}
