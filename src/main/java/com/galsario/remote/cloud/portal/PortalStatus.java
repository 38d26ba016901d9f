package com.galsario.remote.cloud.portal;

import com.galsario.braravik.xml.BraravikNotificationXML;

/**
 * The portal's latest answer as the older account page shows it: the notice it carries, if any.
 */
public class PortalStatus {
	private static volatile Response latestResponse;

	public static boolean hasNotification() {
		Response response = latestResponse;
		return response != null && response.getNotification() != null && response.getNotification().getInfo() != null;
	}

	public static Response getLatestResponse() {
		return latestResponse;
	}

	public static class Response {
		private final BraravikNotificationXML notification;

		public Response(BraravikNotificationXML notification) {
			this.notification = notification;
		}

		public BraravikNotificationXML getNotification() {
			return notification;
		}
	}
}
