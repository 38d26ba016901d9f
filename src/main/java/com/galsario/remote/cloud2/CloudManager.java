package com.galsario.remote.cloud2;

import android.content.Context;
import android.os.Bundle;

import com.galsario.remote.cloud2.api.CloudAccessAPI;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.utils.Common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The older sign-in screen's requests to the enterprise server it signs in to (the address the user typed):
 * the device's activation (API 101) with the account's id and password hash. manualActivation and otpLogin say
 * how that server wants a new device activated; a new sign-in or another account starts from the defaults.
 */
public class CloudManager {
	public static final int API_ACTIVATE = 101;

	private static CloudManager instance;

	private final Context context;
	public boolean manualActivation;
	public boolean otpLogin;

	private CloudManager(Context context) {
		this.context = context;
	}

	public static synchronized CloudManager getInstance(Context context) {
		if (instance == null)
			instance = new CloudManager(context.getApplicationContext());
		return instance;
	}

	public void prepareLogin() {
		otpLogin = false;
	}

	public void onAccountInfoChanged(Context context) {
		manualActivation = false;
		otpLogin = false;
	}

	public CloudAccessTask createTask(int apiCode, String spid, String password, Integer kind) {
		String server = Common.getTempUrl(Common.getPrefs(context));
		if (server == null || server.isEmpty())
			server = Common.getLastUrl(Common.getPrefs(context));
		return new CloudAccessTask(new ActivateApi(apiCode, server, spid, password, kind));
	}

	/** POST {server}/activate (spid, password, kind): 200 or 202 activates the device. */
	static class ActivateApi extends CloudAccessAPI {
		private final int apiCode;
		private final String server;
		private final String form;
		private String message;

		ActivateApi(int apiCode, String server, String spid, String password, Integer kind) {
			this.apiCode = apiCode;
			this.server = server.contains("//") ? server : "https://" + server;
			this.form = "spid=" + encode(spid) + "&password=" + encode(password) + "&kind=" + kind;
		}

		private static String encode(String value) {
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		public void execute() {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(server + "/activate").openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(form.getBytes("UTF-8"));
				} finally {
					out.close();
				}
				state = connection.getResponseCode();
				InputStream in = state >= 400 ? connection.getErrorStream() : connection.getInputStream();
				if (in != null && state >= 400) {
					try {
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						for (int n; (n = in.read(buffer)) > 0; )
							body.write(buffer, 0, n);
						message = body.toString("UTF-8");
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				state = 0;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
		}

		@Override
		public CaApiResponse buildResponse() {
			Bundle data = new Bundle();
			data.putString("message", message);
			return new CaApiResponse(apiCode, state == 200 || state == 202, state, data);
		}
	}
}
