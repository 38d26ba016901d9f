package com.galsario.remote.cloud.portal;

import android.content.Context;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.SystemStatusTask;
import com.galsario.braravik.xml.BraravikNotificationXML;
import com.galsario.remote.RemoteApp;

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

	/** Asks the service's status page (SystemStatusTask) for its notice; a notice it gives becomes the latest. */
	public static void fetch(Context context) {
		BraravikClient client = BraravikClient.newBuilder(
				((RemoteApp) context.getApplicationContext()).getBraravikProvider().get()).build();
		new SystemStatusTask(client).startWithListener(new RequestTask.TaskListener() {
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
