/*
 * Shows one of several static pages chosen by a key: about, acknowledgements, or one of four help
 * pages. The key comes from the intent's data string or, when that is empty, from the data extra.
 * Each branch sets its own layout, fills its dynamic text and picks the header string for the
 * custom title bar. An unrecognised key sets no content view and keeps the default about header.
 */
package com.galsario.remote.preference;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.config.AppMode;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ViewUtil;

public class MoreDetail extends Activity {

	private static final String			TAG			= "ST-View";
	/**
	 * Static and refreshed by every onCreate. It stays null if the lookup fails, and only the
	 * about page reads it.
	 */
	private static PackageInfo packageInfo;
	private static final StLogger logger 	= StLogger.instance(TAG, 3);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any setContentView in the branches below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		String data = getIntent().getDataString();

		// Falls back to the data extra. With no extras, getExtras returns null and the resulting
		// exception is swallowed, so data stays empty and no branch matches.
		if (TextUtils.isEmpty(data)) {
			try {
				data = getIntent().getExtras().getString("data");
			} catch (Exception e) {
			}
		}

		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (logger.eable())
				logger.e("MoreDetailActivity::onCreate e:" + e.toString());
		}

		// Default header, used when no key matches.
		int headerRes = R.string.settings_header_about;
		// The string constant is on the left, so a null key simply fails every comparison.
		if ("acknowledge".equals(data)) {
			setContentView(R.layout.fragment_settings_acknowledgement);
			String url = Common.getAcknowledgementUrl();
			WebView webV = (WebView) findViewById(R.id.acknowledgement);
			webV.getSettings().setDefaultFontSize(12);
			webV.loadUrl(url);
			headerRes = R.string.settings_header_acknowledge;
		} else if ("about".equals(data)) {
			setContentView(R.layout.fragment_settings_about);
			// Fills the version text from versionName and versionCode of this app's own package.
			String version = String.format(
					getResources().getString(R.string.version_info),
					packageInfo.versionName, packageInfo.versionCode);
			TextView versionText = (TextView) findViewById(R.id.version_info);
			versionText.setText(version);
			headerRes = R.string.settings_header_about;
		} else if ("help1".equals(data)) {
			// Help layouts and the product name come from AppMode, so these pages vary with the
			// app's configuration.
			setContentView(AppMode.getInstance().getHelpDiscoveryLayout());
			String helpText = String.format(getResources().getString(R.string.help_discovery_3_context),
					getResources().getString(AppMode.getInstance().getProductNameRes()));
			((TextView) findViewById(R.id.help_discovery3_content))
					.setText(helpText);
			headerRes = R.string.settings_header_help_find_computer;
		} else if ("help2".equals(data)) {
			setContentView(AppMode.getInstance().getHelpComputerListLayout());
			String text = String.format(getApplicationContext().getString(R.string.help_streamer_list_2_offline), 30);
			((TextView) findViewById(R.id.offline_stream_txt)).setText(text);
			headerRes = R.string.settings_header_help_computer_list;
		} else if ("help3".equals(data)) {
			setContentView(R.layout.fragment_help_qs);
			String ticketUrl = AppMode.getInstance().getTicketUrl();
			String forumsUrl = AppMode.getInstance().getForumsUrl();
			((TextView) findViewById(R.id.ticket_link)).setText(getResources()
					.getString(R.string.help_qs_visit)
					+ " "
					+ ticketUrl);
			((TextView) findViewById(R.id.forums_link)).setText(getResources()
					.getString(R.string.help_qs_visit)
					+ " "
					+ forumsUrl);
			headerRes = R.string.settings_header_help_questions;
		} else if ("help4".equals(data)) {
			setContentView(R.layout.fragment_help_gesture);
			ViewGroup g = (ViewGroup) findViewById(R.id.fragment_gesture);
			int id;
			// Tablets get the portrait tablet gesture table and other devices the handset one. It
			// is inflated without a parent and appended to fragment_gesture.
			if (ViewUtil.isTablet(getApplicationContext())) {
				id = R.layout.gesture_table_tablet_invert_portrait;
			} else {
				id = R.layout.gesture_table_handset_invert;
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			g.addView(inflater.inflate(id, null));
			headerRes = R.string.settings_header_help_gesture;
		}

		// Set after the branch's content view, once requestWindowFeature has already run.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.main_custom_title_settings);
		setTitleBarText(headerRes);
		ViewUtil.setupWindow(this);
	}

	/**
	 * Both views come from the custom title layout. The null checks leave the title untouched when
	 * either one is missing.
	 */
	private void setTitleBarText(int resId) {
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.title_bar_home);
		TextView titleText = (TextView) findViewById(R.id.title_bar_text);
		if (titleText != null)
			titleText.setText(resId);

		if(titleBar != null)
			titleBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}
}
