/*
 * Single shared client for the cloud REST API, built from a Context whose preferences give the
 * server base URL and the stored credentials. As the header callback for BaseHttpUtils, it adds
 * the user agent, timeouts and, for authenticated calls, a Basic auth header that exists only
 * after loadCredentials has returned true. Each API call is a BaseCAThread subclass. init stores
 * its arguments, then performWork builds a URL and runs request(). The HTTP layer hands the body
 * to that thread's closeStream for parsing into its result Bundle, and notifyResult then reports a
 * BEResponse to the listener or as a broadcast.
 */
package com.galsario.remote.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.galsario.remote.bean.PromoCodeBean;
import com.galsario.remote.bean.PromoRequestBean;
import com.galsario.remote.cloud.xml.BraravikSkus;
import com.galsario.remote.security.CryptoHelper;
import com.galsario.remote.utils.BaseHttpUtils;
import com.galsario.remote.utils.BaseHttpUtils.InitRequestCallback;
import com.galsario.remote.utils.BaseHttpUtils.RequestInfo;
import com.galsario.remote.utils.BaseHttpUtils.ResponseCallback;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.ThreadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.core.Persister;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Cloud Access Class (Singleton)
 *
 */
public class CloudAccess implements InitRequestCallback {

	static final StLogger LOGGER = StLogger.instance("ST-Cloud", 3);

	private static final String APP_NAME = "RemoteApp2";

	/**
	 * Shared with the static nested thread classes; fetchBeStatus uses sInstance as its header
	 * callback, and execute uses sRequestLogger, so getInstance must have run first.
	 */
	static CloudAccess sInstance = null;
	static RequestLogger sRequestLogger = null;
	private static String sClientVersion = "0.0.0.0";
	private static String sUserAgent = "SRC/" + sClientVersion + " "
			+ APP_NAME;

	Context mContext;
	String mBaseUrl;

	/**
	 * Every format takes the base URL and then the API version; the three formats used below also
	 * get the extra query values filled in by their threads.
	 */
	private static final String URL_USER_FORMAT = "%s/api/braravik/v%d/user";
	private static final String URL_VERIFY_FORMAT = "%s/api/braravik/v%d/verify";
	private static final String URL_SERVERS_FORMAT = "%s/api/fulong/v%d/servers.xml?name=%s&uuid=%s&enc=0x%X&version=%s&platform=%s&macaddr=%s";
	private static final String URL_RELAY_FORMAT = "%s/api/braravik/v%d/relaysrc?id=%s";
	private static final String URL_FEATURES_FORMAT = "%s/api/braravik/v%d/features";
	private static final String URL_PURCHASE_FORMAT = "%s/api/braravik/v%d/purchase";
	private static final String URL_RESET_FORMAT = "%s/api/braravik/v%d/reset?email=%s";
	private static final String URL_RMSRS_FORMAT = "%s/api/braravik/v%d/rmsrs/%s";
	private static final String URL_PROMO_CODE_FORMAT = "%s/api/braravik/v%d/getPromoCode";
	private static final String URL_USE_PROMO_FORMAT = "%s/api/braravik/v%d/usePromoCode?promocode=%s&device_id=%s";
	private static final String URL_PRICE_FORMAT = "%s/api/fulong/v%d/price?store=%s&sku=%s";

	public static final int HTTP_OK = 200;
	public static final int HTTP_UNAUTHORIZED = 401;
	public static final int HTTP_FORBIDDEN = 403;
	public static final int HTTP_NOT_FOUND = 404;
	public static final int HTTP_REQUEST_TIMEOUT = 408;
	public static final int HTTP_PROXY_AUTH_REQUIRED = 407;
	public static final int HTTP_UNPROCESSABLE = 422;
	public static final int HTTP_NOT_ACCEPTABLE = 406;
	public static final int HTTP_PAYMENT_REQUIRED = 402;
	public static final int HTTP_UNAVAILABLE = 503;
	public static final int HTTP_CONFLICT = 409;
	public static final int HTTP_INTERNAL_ERROR = 500;

	public static final int API_ID_1 = 1;
	public static final int API_ID_2 = 2;
	public static final int API_ID_7 = 7;
	public static final int API_ID_9 = 9;
	public static final int API_ID_10 = 10;
	public static final int API_ID_11 = 11;
	public static final int API_ID_12 = 12;
	public static final int API_ID_14 = 14;
	public static final int API_ID_17 = 17;
	public static final int API_ID_17_ALIAS = 17;
	public static final int API_ID_18 = 18;
	public static final int API_ID_19 = 19;
	public static final int API_ID_20 = 20;

	private static final String PLATFORM_ANDROID = "android";

	private String mAuthHeader;
	private SharedPreferences mPrefs = null;

	private String mEmail = null;
	private String mPassword = null;

	/**
	 * Constructor
	 * 
	 */
	private CloudAccess(Context context) {
		// initialize must run first, because initBaseUrl reads mPrefs.
		initialize(context);
		initBaseUrl();
	}

	/**
	 * get instance for singleton
	 * 
	 * @param context
	 */
	public synchronized static CloudAccess getInstance(Context context) {
		// The context is used only on the first call; later callers get the existing instance
		// whatever context they pass.
		if (sInstance == null) {
			sInstance = new CloudAccess(context);
		}
		return sInstance;
	}

	/**
	 * Drops the static reference so the next getInstance builds a new instance with a fresh
	 * context.
	 */
	public void release() {
		sInstance = null;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getPassword() {
		return mPassword;
	}

	/**
	 * Called when CloudAccess is initialized first time.
	 * 
	 * @param context
	 */
	private void initialize(Context context) {
		mContext = context;
		mPrefs = Common.getPreferences(mContext);
		sRequestLogger = RequestLogger.getInstance(mContext);
	}

	public Context getContext() {
		return mContext;
	}

	private void initBaseUrl() {

		try {
			try {
				sClientVersion = SystemInfo.getAppVersionName(mContext);
				// Letters become zeros, so version name "2.1.3b" becomes "2.1.30".
				sClientVersion = sClientVersion.replaceAll("[a-zA-Z]", "0");
			} catch (NullPointerException e) {
				// keep the previous version
			}
			sUserAgent = "SRC/" + sClientVersion + " " + APP_NAME;
			LOGGER.v("CloudAccess::initBaseUrl UserAgent:" + sUserAgent);
			URL url;
			// A stored URL prefix takes precedence; otherwise the stored email is decoded into a
			// URL.
			String url_prefix = mPrefs.getString(
					"SP_KEY_CLOUD_TEMP_PREFIX", "");
			if (TextUtils.isEmpty(url_prefix)) {
				String email = Common.decodeEmailToUrl(mPrefs.getString(
						"SP_KEY_CLOUD_TEMP_EMAIL", ""));
				url = new URL(email);
			} else {
				url = new URL(url_prefix);
			}

			String proto, host;
			int port;
			proto = url.getProtocol();
			host = url.getHost();
			port = url.getPort();
			if (port <= 0 || port > 65535) {
				if (proto.equalsIgnoreCase("http")) {
					port = 80;
				} else {
					port = 443;
				}
			}
			mBaseUrl = String.format("%s://%s:%d", proto, host, port);
		} catch (MalformedURLException e) {
			LOGGER.e("CloudAccess::initBaseUrl", e);
		}
	}

	public void clearCredentials() {
		mEmail = null;
		mPassword = null;
	}

	/**
	 * Returns false and leaves the current credentials untouched when either stored value is empty
	 * or the password cannot be decrypted. On success it builds the auth header once for
	 * setRequestHeaders and rebuilds the base URL, which can depend on the stored email.
	 */
	public boolean loadCredentials() {
		String tmp_email, tmp_pwd;
		tmp_email = mPrefs.getString("SP_KEY_CLOUD_TEMP_EMAIL", "");
		tmp_pwd = mPrefs.getString("SP_KEY_CLOUD_TEMP_PWD", "");
		String email = Common.decodeEmail(tmp_email);
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(tmp_pwd))
			return false;

		String pwd = null;
		try {
			pwd = CryptoHelper.getInstance(mContext).decrypt(tmp_pwd);
		} catch (Exception e) {
			// a failed decryption leaves pwd empty
		}
		// Checked again because a thrown decrypt leaves pwd null.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd))
			return false;
		mEmail = email;
		mPassword = pwd;
		mAuthHeader = Base64.encodeToString((mEmail + ":" + mPassword).getBytes(), 10);
		initBaseUrl();
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setRequestHeaders(HttpRequestBase request, boolean auth) {
		request.setHeader("Accept", "*/*");
		request.setHeader("Connection", "close");
		request.setHeader("Content-Type", "application/xml");
		request.setHeader("User-Agent", sUserAgent);
		if (auth)
			request.setHeader("Authorization", "Basic " + mAuthHeader);
		request.setHeader("Accept-Language", Common.getAcceptLanguage());
		HttpParams httpParams = request.getParams();
		httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
		httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				15 * 1000);
		httpParams.setParameter("http.tcp.nodelay", true);
		request.getParams().setParameter("http.protocol.cookie-policy",
				CookiePolicy.BROWSER_COMPATIBILITY);
	}
	
	/**
	 * Structure for passing back body of the response asynchronously. This is
	 * passed as a Serializable
	 * 
	 */
	public static class BEResponse implements Serializable {
		private static final long serialVersionUID = 1L;
		public int sessionApiId;
		public boolean sessionST;
		public int sessionId;
		public int sessionErr;
		public Bundle sessionArgv;

		public BEResponse(int api_id, boolean st, int session_id,
				int extra_code, Bundle resultArgv) {
			sessionApiId = api_id;
			sessionST = st;
			sessionId = session_id;
			sessionErr = extra_code;
			sessionArgv = resultArgv;
		}
	}

	/**
	 * Common base class for getting data from server.
	 * 
	 */
	public static abstract class BaseCAThread extends ThreadHelper implements
			ResponseCallback {

		public static interface OnStateChangedListener {
			public void onStateChanged(BEResponse resp);
		}

		protected OnStateChangedListener mListener;

		protected HttpClient mHttpClient = null;
		protected HttpRequestBase mRequest = null;
		protected int mStatusCode = 0;
		protected int mApiId = -1;
		protected int mSessionId = 0;
		protected boolean mSuccess = false;
		protected List<String> mResults = null;
		protected Bundle mArgv = null;
		protected boolean mBroadcast = false;

		public void setSessionId(int session_id) {
			mSessionId = session_id;
		}

		/**
		 * The listener gets the full result with its Bundle; the broadcast, sent only when
		 * mBroadcast is set, carries the same values with a null Bundle under action
		 * "BC_CLOUD_APIRESULT".
		 */
		protected void notifyResult(Context ctx) {
			BEResponse resp;
			if (mListener != null) {
				resp = new BEResponse(mApiId, mSuccess, mSessionId, mStatusCode,
						mArgv);
				mListener.onStateChanged(resp);
			}

			if (mBroadcast) {
				resp = new BEResponse(mApiId, mSuccess, mSessionId, mStatusCode,
						null);
				broadcastResponse(ctx, resp);
			}
		}

		private void broadcastResponse(Context ctx, BEResponse resp) {
			Intent intent;
			Bundle info;
			intent = new Intent("BC_CLOUD_APIRESULT");
			info = new Bundle();
			info.putSerializable("BEResponse", resp);
			intent.putExtras(info);
			ctx.sendBroadcast(intent);
		}

		public void setOnStateChangedListener(OnStateChangedListener listener) {
			mListener = listener;
		}

		public List<String> getResults() {
			return mResults;
		}

		/**
		 * Wraps the HTTP call with the request logger, which records the start time, status code
		 * and API id of each call.
		 */
		public int execute() {
			int statusCode;
			Date now = sRequestLogger.beginRequest();
			statusCode = BaseHttpUtils.executeRequest(mHttpClient, mRequest,
					this);
			sRequestLogger.logRequest(now, statusCode, mApiId);
			LOGGER.d("CloudAccess::BaseCAThread::exec BraraVikAPI:" + mApiId
					+ " statusCode:" + statusCode);
			return statusCode;
		}

		@Override
		public void run() {
			performWork();
		}

		protected abstract String buildRequestUrl(String api);

		public abstract Bundle performWork();

		@Override
		protected void startWorker() {
			super.startWorker();
			// abort the pending request off the calling thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mRequest != null) {
						mRequest.abort();
					}
					if (mHttpClient != null) {
						mHttpClient = null;
					}
				}
			}).start();
		}

		@Override
		public void closeStream(InputStream s, int statusCode) {
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

		/**
		 * Unauthenticated fetch whose status goes to mStatusCode; it needs sInstance to exist for
		 * the request headers.
		 */
		protected void fetchBeStatus() {
			RequestInfo info = new RequestInfo();
			info.url = "http://be-status.example/be-status/remoteapp2/en-US/be-status.xml";
			info.authenticated = false;
			mRequest = BaseHttpUtils.createRequest(info, sInstance);
			mStatusCode = this.execute();
		}
	}

	/** The API version of the cloud's older XML requests. */
	private static final int API_VERSION = 3;

	/**
	 * Asks the cloud for the promo code of one promo event (API 18). Succeeds when the cloud offers
	 * one; PromoAgent then holds it.
	 */
	public class getPromoCodeThread extends BaseCAThread {
		private int mEventId;

		public void init(int event_id, int session_id) {
			mEventId = event_id;
			setSessionId(session_id);
		}

		@Override
		protected String buildRequestUrl(String api) {
			return String.format(URL_PROMO_CODE_FORMAT, mBaseUrl, API_VERSION) + "?event_id=" + mEventId;
		}

		@Override
		public Bundle performWork() {
			mApiId = API_ID_18;
			// The second check relies on closeStream having stored the parsed code in PromoAgent
			// while the request ran.
			mSuccess = request(this, buildRequestUrl(null)) == HTTP_OK && PromoAgent.getStatus(mEventId) != null;
			notifyResult(mContext);
			return mArgv;
		}

		@Override
		public void closeStream(InputStream s, int statusCode) {
			if (statusCode == HTTP_OK) {
				// Stores the parsed bean, or null if the body did not parse.
				PromoAgent.setStatusCode(parse(PromoCodeBean.class, s));
			}
			super.closeStream(s, statusCode);
		}
	}

	/**
	 * Redeems a promo code for this device (API 19). When the cloud refuses it, the reply's reason is
	 * in the result's "Result".
	 */
	public class usePromoCodeThread extends BaseCAThread {
		private PromoCodeBean mBean;

		public void init(PromoCodeBean bean, int session_id) {
			mBean = bean;
			setSessionId(session_id);
		}

		@Override
		protected String buildRequestUrl(String api) {
			return String.format(URL_USE_PROMO_FORMAT, mBaseUrl, API_VERSION, mBean.promoCode,
					SystemInfo.getUniqueId(mContext));
		}

		@Override
		public Bundle performWork() {
			mApiId = API_ID_19;
			// Created before the request because closeStream writes the refusal reason into it.
			mArgv = new Bundle();
			mSuccess = request(this, buildRequestUrl(null)) == HTTP_OK;
			// Both status flags come from the one outcome: success sets the first, failure sets
			// the second.
			PromoAgent.updatePromoStatus(mBean, mSuccess, !mSuccess);
			notifyResult(mContext);
			return mArgv;
		}

		@Override
		public void closeStream(InputStream s, int statusCode) {
			// Only a non-200 reply body is read; a 200 body is closed unread.
			if (statusCode != HTTP_OK) {
				mArgv.putSerializable("Result", parse(PromoRequestBean.class, s));
			}
			super.closeStream(s, statusCode);
		}
	}

	/**
	 * Asks the cloud for the store prices of some skus (API 20); the priced pack is the result's
	 * "Price".
	 */
	public class GetIAPPriceThread extends BaseCAThread {
		private String mStore;
		private String mSkus;

		public void init(String store, String skus, int session_id) {
			mStore = store;
			mSkus = skus;
			setSessionId(session_id);
		}

		@Override
		protected String buildRequestUrl(String api) {
			return String.format(URL_PRICE_FORMAT, mBaseUrl, API_VERSION, mStore, mSkus);
		}

		@Override
		public Bundle performWork() {
			mApiId = API_ID_20;
			// Must exist before the request, since closeStream puts the parsed pack into it.
			mArgv = new Bundle();
			// A 200 reply counts only if its body parsed into a price pack.
			mSuccess = request(this, buildRequestUrl(null)) == HTTP_OK && mArgv.containsKey("Price");
			notifyResult(mContext);
			return mArgv;
		}

		@Override
		public void closeStream(InputStream s, int statusCode) {
			BraravikSkus skus = statusCode == HTTP_OK ? parse(BraravikSkus.class, s) : null;
			if (skus != null) {
				mArgv.putSerializable("Price", new FeatureShop.FeaturePack(skus));
			}
			super.closeStream(s, statusCode);
		}
	}

	/** Runs an authenticated GET of the thread's request; the body goes to its closeStream. */
	private int request(BaseCAThread thread, String url) {
		RequestInfo info = new RequestInfo();
		info.url = url;
		info.authenticated = true;
		thread.mRequest = BaseHttpUtils.createRequest(info, this);
		return thread.mStatusCode = thread.execute();
	}

	/** The reply's XML as the given class, or null when it has none or another shape. */
	static <T> T parse(Class<T> type, InputStream s) {
		try {
			return s == null ? null : new Persister().read(type, s, false);
		} catch (Exception e) {
			LOGGER.e("CloudAccess::parse " + type.getSimpleName(), e);
			return null;
		}
	}
}
