package com.galsario.remote.tracking.executor;

/**
 * StHttpRequest uses GET until setMethod is called.
 */
public enum StHttpRequest$HttpMethod {
	GET, POST, PUT, DELETE
}
