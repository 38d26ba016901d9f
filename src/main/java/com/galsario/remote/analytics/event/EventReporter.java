package com.galsario.remote.analytics.event;

import android.content.Context;

import com.galsario.remote.flurry.FlurryAgentWrapper;

import java.util.Collections;

/**
 * The older sign-in screen's error events (category, action, label), handed to the app's analytics wrapper.
 */
public class EventReporter {
	private static volatile boolean initialized;

	public static void init(Context context) {
		initialized = true;
	}

	public static void report(Context context, String category, String action, String label) {
		if (initialized)
			FlurryAgentWrapper.logEvent(category, Collections.singletonMap(action, label));
	}
}
