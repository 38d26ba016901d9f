/*
 * First-run introduction screen. It shows a hint panel inside the account frame layout with the
 * back control hidden. Pressing next stores FIRSTRUN as false in the app preferences, then
 * finishes with RESULT_OK. Going back finishes it with RESULT_CANCELED.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstOOBEActivity extends Activity implements View.OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private TextView titleView;

    private LinearLayout contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_frame);

        // Hides the back control and routes the frame's clicks to this activity's onClick.
        ActivityLayoutHelper layoutHelper = new ActivityLayoutHelper(this);
        layoutHelper.setBackVisible(false);
        layoutHelper.setOnClickListener(this);

        initViews();
    }

    private void initViews() {
        // Runs again after a configuration change, so the views are looked up afresh each time.
        this.titleView = (TextView) this.findViewById(R.id.pannel_title);
        this.contentView = (LinearLayout) this.findViewById(R.id.pannel_content);

        LayoutInflater inflater = this.getLayoutInflater();
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.account_content_streamer_hint, null);

        // Clearing first keeps repeated runs from stacking copies of the hint panel.
        contentView.removeAllViews();
        contentView.addView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.titleView.setText(R.string.login_hint_title);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (ViewUtil.isLargeScreen(this.getApplicationContext())) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.oobe_content_pic);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            // The dimension is rounded to whole pixels and applied to the left and right margins
            // only, on large screens.
            int margin = Math.round(getResources().getDimension(R.dimen.oobe_panel_shadow_default_width));
            params.setMargins(margin, 0, margin, 0);
        }
        showContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // commit() writes synchronously, so the flag is stored before the activity
                // finishes.
                Common.getPreferences(getApplicationContext()).edit().putBoolean("FIRSTRUN", false).commit();
                setResult(RESULT_OK);
                this.finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    private void showContent() {
        LinearLayout frame = (LinearLayout) findViewById(R.id.frame_content_panel);
        ScrollView view = (ScrollView) findViewById(R.id.content_scrollview);

        frame.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        // Without this listener, back is the only way out of the screen.
        findViewById(R.id.next_btn).setOnClickListener(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Replacing the content view discards the old view tree, so initViews must look up views,
        // re-add the panel and rewire the next button.
        setContentView(this.getLayoutInflater().inflate(R.layout.account_frame, null));

        initViews();
    }
}
