/*
 * Reports how backend API calls went to a tracking server. A caller takes a start time from
 * apiTrackingStart, makes its call, then passes that start, the HTTP status and an API number to
 * apiTrackingEnd. apiTrackingEnd maps the status to a result code and packs it with client details
 * into a BETrackEntry string. It then starts a background GET that carries that string in the
 * Referer header. The shared singleton also serves as the request-setup callback, so every
 * tracking request gets its headers and timeouts from initRequest.
 */
package com.galsario.remote.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.utils.BaseHttpUtils;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.ThreadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public class BEApiTrackAgent implements BaseHttpUtils.InitRequestCallback
{
	private static final String kDefaultTrackServer = "http://track.example/api/braravik";
	/**
	 * Milliseconds, used for both the socket timeout and the connection timeout.
	 */
	private static final int kDefaultConnectionTimeout = 15 * 1000;
	private static BEApiTrackAgent mInstance = null;
	private Context mContext = null;
	private SharedPreferences mSettings = null;
	private static final String TAG = "BEApiTrack";
	private static final boolean DEBUG = false;
	
	public static class BETrackEntry
	{
		private String apiVer, productCode, agentType, clientVer, clientId, clientOS, clientOSVer;
		private String clientDevType, apiCode, apiRet, apiPeriod, apiErr;
		
		/**
		 * Fixed protocol and product codes; the client and OS versions start as placeholders that
		 * apiTrackingEnd overwrites.
		 */
		public BETrackEntry()
		{
			apiVer = "1";
			productCode = "2";
			agentType = "1";
			clientVer = "0.0.0.0";
			clientId = SystemInfo.getUniqueId();
			clientOS = "2";
			clientOSVer = "0";
			clientDevType = "1";
		}
		
		public void setClientVer(String v) { clientVer = v; }
		public void setClientOSVer(String v) { clientOSVer = v; }
		public void setApiCode(String v) { apiCode = v; }
		public void setApiRet(String v) { apiRet = v; }
		public void setApiPeriod(String v) { apiPeriod = v; }
		public void setApiErr(String v) { apiErr = v; }
		
		@Override
		public String toString()
		{
			// Fields that were never set print as "null" through %s, e.g. error=null.
			String refer = String.format("ver=%s,p=%s,a=%s,v=%s,id=%s,os=%s,osver=%s,d=%s,api=%s,r=%s,t=%s,error=%s", 
					apiVer, productCode, agentType, clientVer, clientId, 
					clientOS, clientOSVer, clientDevType, apiCode, apiRet, apiPeriod, apiErr);
			return refer;
		}
	};

	/**
	 * One tracking request, whose response body is discarded.
	 */
	public class BEApiTracking extends ThreadHelper implements BaseHttpUtils.ResponseCallback
	{
		protected HttpClient mClient = null;
		protected HttpRequestBase mRequest = null;
		protected int mErrCode = 0;
		private String mRef = null;
		
		public BEApiTracking(String ref)
		{
			mRef = ref;
		}
		
		@Override
		protected void onClose()
		{
			// Abort and shutdown run on their own thread, so onClose returns without waiting for
			// the connection teardown.
			super.onClose();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					if( null != mRequest )
						mRequest.abort();
			
					if( null != mClient )
					{
						mClient.getConnectionManager().shutdown();
						mClient = null;
					}
			
				}}).start();
			
		}
		
		private void init()
		{
			BaseHttpUtils.RequestInfo info = new BaseHttpUtils.RequestInfo();
			info.url = kDefaultTrackServer;
			info.needAuth = false;
			info.params = null;
			
			mClient = BaseHttpUtils.initClient(mContext);
			// Passes the agent singleton as the setup callback, so initRequest configures this
			// GET.
			mRequest = BaseHttpUtils.initGet(info, mInstance);
			
			// The tracking record travels in the Referer header
			mRequest.setHeader("Referer", mRef);
			
			mErrCode = BaseHttpUtils.exec(mClient, mRequest, this);
		}
		
		@Override
		public void run()
		{
			init();
		}

		public void handleResponse(InputStream content, int ret)
		{
			// The body is closed so the connection can be released; nothing is read from it.
			if( null != content )
			{
				try {
					content.close();
				} catch(IOException e) {
				}
			}
		}
	};
	
	private BEApiTrackAgent(Context c)
	{
		setContext(c);
	}

	/**
	 * Creates the one agent lazily; the context given on later calls is ignored.
	 */
	public static BEApiTrackAgent getInstance(Context c)
	{
		if( null == mInstance )
			mInstance = new BEApiTrackAgent(c);
		
		return mInstance;
	}

	private void setContext(Context c)
	{
		mContext = c;
		mSettings = Common.getDefaultPrefs(mContext);
	}
	
	public Date apiTrackingStart() { return new Date(); }
	
	public void apiTrackingEnd(Date start, int s, int api)
	{
		// Tracking stays on unless the USRTRACK preference is stored as false.
		if( false == mSettings.getBoolean("USRTRACK", true) )
		{
			return;
		}
		
		int api_ret = 0, period = 0;
		String errCode = "0";
		Date end = new Date();

		// Elapsed milliseconds between the caller's start and now.
		period = (int) (end.getTime() - start.getTime());

		// Maps the status to a result code: 200 gives 1, 408 gives 2, 0 gives 3, and anything else
		// gives 0 with the status kept as the error, e.g. 500 yields r=0,error=500.
		switch(s)
		{
		case HttpStatus.SC_OK:
			api_ret = 1;
			break;
		case HttpStatus.SC_REQUEST_TIMEOUT:
			api_ret = 2;
			break;
		case 0:
			api_ret = 3;
			break;
		default:
			api_ret = 0;
			break;
		}

		// status 0 is not reported
		if( 3 == api_ret )
			return;
		
		if( 0 == api_ret )
		{
			errCode = Integer.toString(s);
		}

		BETrackEntry entry = new BETrackEntry();
		entry.setClientVer(SystemInfo.getClientVersion());
		entry.setClientOSVer(SystemInfo.getSystemVersion());
		entry.setApiCode(Integer.toString(api));
		entry.setApiRet(Integer.toString(api_ret));
		entry.setApiPeriod(Integer.toString(period));
		entry.setApiErr(errCode);
		
		// Sent by starting a BEApiTracking, whose run performs the GET, so this method does not
		// wait for the tracking request.
		new BEApiTracking(entry.toString()).start();
	}

	@Override
	public void initRequest(HttpRequestBase request, boolean requireAuth)
	{
		// Connection close and short timeouts keep each tracking request to a single short-lived
		// exchange.
		request.setHeader("Accept", "*/*");
		request.setHeader("Connection", "close");
		request.getParams().setParameter("http.socket.timeout", kDefaultConnectionTimeout);
		request.getParams().setParameter("http.connection.timeout", kDefaultConnectionTimeout);
		request.getParams().setParameter("http.tcp.nodelay", new Boolean(true));
		request.getParams().setParameter("http.protocol.cookie-policy",
				org.apache.http.client.params.CookiePolicy.BROWSER_COMPATIBILITY);
	}
	
};
