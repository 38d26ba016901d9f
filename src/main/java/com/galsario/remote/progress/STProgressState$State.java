package com.galsario.remote.progress;

/**
 * ST_UNKNOWN is the initial state. Each -ING value holds only while its step runs.
 */
public enum STProgressState$State {
	ST_UNKNOWN,
	ST_STARTED,
	ST_STOPPED,
	ST_STARTING,
	ST_CANCELING,
	ST_STOPPING;
}
