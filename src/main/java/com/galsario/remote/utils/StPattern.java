package com.galsario.remote.utils;

import android.util.Patterns;

/**
 * Patterns the older sign-in screen checks its fields with.
 */
public class StPattern {
	/** A web address (scheme optional), as the platform's WEB_URL pattern reads one. */
	public static boolean isValidUrl(String url) {
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}
}
