/*
 * Enumerates four HTTP request methods as named constants.
 */
package com.galsario.remote.cloud2.api;

public enum HttpMethod {
    GET,
	POST,
	PUT,
	DELETE
}
