/*
 * Confirmation screen shown after an account is created; its only action is the continue button,
 * which returns RESULT_OK to the caller and closes the screen. onCreate sets the window style for
 * the platform version, then setupViews fills the shared account frame with the success content
 * and bindListeners sets the title and click handler. onConfigurationChanged swaps the panel
 * background for the new orientation and repeats those two steps. onStart and onStop open and
 * close a tracking session.
 */
package com.galsario.remote.cloud;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.tracking.ActivityTracker;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ViewUtil;

/***
 * 
 * Screen shown after an account has been created successfully.
 * 
 * 
 */
public class CreateAccountSuccess extends Activity implements View.OnClickListener {
	private static final String TAG = "ST-Main";
	private static final StLogger LOGGER = StLogger.instance(TAG, 3);
	private TextView mTitleView;
	private Button mContinueButton;

	private LinearLayout mContentPanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOGGER.v("CreateAccount:onActivityCreated+");
		super.onCreate(savedInstanceState);
		setTitle("");
		// From Honeycomb the action bar is used with its title flag cleared. Older versions use a
		// custom title, which must be requested before setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setTheme(R.style.AppTheme_LITE);
			setContentView(R.layout.account_frame);

			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayOptions(0,
					ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setDisplayUseLogoEnabled(true);
			ViewUtil.styleActionBar(this, actionBar);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// setHomeButtonEnabled exists only from Ice Cream Sandwich, so it is guarded
				// separately.
				actionBar.setHomeButtonEnabled(false);
			}
		} else {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.account_frame);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.main_custom_title_login);
		}

		setupViews();
		bindListeners();
		LOGGER.v("CreateAccount:onActivityCreated-");
	}

	private void setupViews() {

		mTitleView = (TextView) findViewById(R.id.pannel_title);
		mContentPanel = (LinearLayout) findViewById(R.id.pannel_content);
		// Cleared first because this method also runs on every configuration change, and would
		// otherwise stack a second copy of the content.
		mContentPanel.removeAllViews();
		LinearLayout layout = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.account_content_create_success, null);
		mContentPanel.addView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Looked up after the content is added, since the button comes from the inflated layout.
		mContinueButton = (Button) findViewById(R.id.continue_btn);

		// Set up the picture margins on large screens
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// On large screens the picture gets left and right margins equal to the shadow width
		// dimension, rounded to whole pixels.
		if (ViewUtil.isLargeScreen(getApplicationContext())) {
			LinearLayout oobe_content_pic = (LinearLayout) findViewById(R.id.oobe_content_pic);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) oobe_content_pic
					.getLayoutParams();
			int width = Math.round(getResources().getDimension(
					R.dimen.oobe_panel_shadow_default_width));
			params.setMargins(width, 0, width, 0);
		}
	}

	private void bindListeners() {
		mTitleView.setText(R.string.oobe_create_diag_success_text);
		mContinueButton.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// The panel background is picked by orientation, portrait or landscape, and the views are
		// then rebuilt and rebound.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.frame_content_panel);
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			linearLayout.setBackgroundResource(R.drawable.oobe_pannel_bg);
		} else {
			linearLayout.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
		}
		setupViews();
		bindListeners();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.continue_btn:
			// Reports success to the activity that started this one for a result.
			setResult(Activity.RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

    @Override
    protected void onStart() {
        // The tracking session opens before the superclass start and closes before the superclass
        // stop.
        ActivityTracker.startSession(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        ActivityTracker.endSession(this);
        super.onStop();
    }
}
