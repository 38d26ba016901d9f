/*
 * Parses a spid string into a server and extra info. As a side effect it sets Common's test-server
 * and debug-logging flags, which every construction first resets to false, so the most recently
 * constructed Spid decides those global flags.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;

import java.util.Objects;

public class Spid {
	private static final String DVM_TEST_MARKER = "dvmtest";
	private static final String BETA_MARKER = "beta";
	private static final String SECTION_SEPARATOR = "@@@@@@";
	private static final String FIELD_SEPARATOR = "@@@";

	private final String value;
	private String server = null;
	private String extraInfo = null;

	/*
	 * Raw spid format : XYZ@@@<server>@@@<Extra-Info>@@@@@@DVMtest
	 */
	public Spid(String spid) {
		Objects.requireNonNull(spid, "Can not create Spid from null string");
		value = spid;

		String extra = "";

		Common.setTestServer(false);
		Common.setDebugLogging(false);

		String[] sections = spid.split(SECTION_SEPARATOR);
		if (sections != null && sections.length > 0) {

			for (int j = 0; j < sections.length; j++) {
				// Example: @@@f1@@@info@@@@@@dvmtest splits into @@@f1@@@info and dvmtest. The
				// first gives fields empty, f1 and info, so server is f1 and extra is info. The
				// second turns on the test server.
				if (sections[j].startsWith(FIELD_SEPARATOR)) {
					String[] fields = sections[j].split(FIELD_SEPARATOR);
					if (fields != null && fields.length > 0) {
						server = fields[1];
						if (fields.length > 2)
							extra = fields[2];
					}
				} else if (j == 0) {
					if (!TextUtils.isEmpty(sections[0]))
						extra = sections[0];
				} else if (j > 0) {
					// dvmtest matches in any case; beta must match exactly.
					if (DVM_TEST_MARKER.equalsIgnoreCase(sections[j])) {
						Common.setTestServer(true);
					} else if (BETA_MARKER.equals(sections[j])) {
						Common.setDebugLogging(true);
					}
				}
			}
		}

		// force 'f1' to QA environment
		if (server != null) {
			// The short codes f1 and f0 are replaced by full URLs, and any other server text is
			// kept as given.
			if ("f1".equalsIgnoreCase(server)) {
				server = "https://qa.api.example";
			} else if ("f0".equalsIgnoreCase(server)) {
				server = "https://api.example";
			}
		}

		extraInfo = (TextUtils.isEmpty(extra)) ? "" : extra;
	}

	/** The spid as it was given. */
	public String getValue() {
		return value;
	}

	public String getServer() {
		return server;
	}

	public String getExtraInfo() {
		return extraInfo;
	}
}
