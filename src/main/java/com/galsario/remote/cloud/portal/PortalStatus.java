package com.galsario.remote.cloud.portal;

import android.content.Context;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.SystemStatusTask;
import com.galsario.braravik.xml.BraravikNotificationXML;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.utils.Common;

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

	/** The status page's address when it is not the service's own (a setting; unset on a device). */
	public static final String STATUS_URL_KEY = "SP_KEY_BE_STATUS_URL";

	/** Asks the service's status page (SystemStatusTask) for its notice; a notice it gives becomes the latest. */
	public static void fetch(Context context) {
		BraravikClient client = BraravikClient.newBuilder(
				((RemoteApp) context.getApplicationContext()).getBraravikProvider().get()).build();
		final String statusUrl = Common.getPrefs(context).getString(STATUS_URL_KEY, null);
		new SystemStatusTask(client) {
			@Override
			public String getBaseUrl() {
				return statusUrl != null ? statusUrl : super.getBaseUrl();
			}
		}.startWithListener(new RequestTask.TaskListener() {
			@Override
			public void onFinished(RequestTask task, int code, boolean finished) {
				BraravikResponse response = task.getLastResponse();
				if (response != null && response.getHttpCode() == 200
						&& response.getData() instanceof BraravikNotificationXML)
					latestResponse = new Response((BraravikNotificationXML) response.getData());
			}
		});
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
