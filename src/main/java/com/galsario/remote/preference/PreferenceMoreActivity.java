/*
 * A header-based settings screen for the More menu, built on SettingsBaseActivity. Its headers
 * come from preference_headers_more, and its two nested fragments show the About and
 * acknowledgement pages. onCreate records in UiUtils whether the layout is multi-pane. The
 * fragments read that shared flag to decide whether to set the action bar title themselves.
 * isValidFragment accepts only fragment names listed in that same header resource.
 */
package com.galsario.remote.preference;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.ActivityCallback;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceMoreActivity extends SettingsBaseActivity {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.menu_more);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        // The nested fragments check this static flag through UiUtils rather than asking the
        // activity, so it must reflect the current layout.
        UiUtils.setMultiPane(isMultiPane());
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.preference_headers_more, target);
        
        try {
            // Only the single-pane header list gets the theme's listDivider drawable with a 1 dp
            // height, and only on Lollipop or newer. Any exception, such as a null list view, is
            // swallowed so the headers still load.
            if (!isMultiPane()) {
                ListView lv = (ListView) findViewById(android.R.id.list);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int attrs[] = new int []{android.R.attr.listDivider};
                    TypedArray ta = obtainStyledAttributes(attrs);
                    Drawable divider = ta.getDrawable(0);
                    ta.recycle();
                    lv.setDivider(divider);
                    lv.setDividerHeight(UiUtils.dpToPx(this, 1));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Reloads the header resource on every call and accepts a name only if it equals some
        // header's fragment exactly. Null and unlisted class names are refused.
        if (fragmentName == null) {
            return false;
        }
        List<PreferenceActivity.Header> headers = new ArrayList<PreferenceActivity.Header>();
        loadHeadersFromResource(R.xml.preference_headers_more, headers);
        for (PreferenceActivity.Header header : headers) {
            if (fragmentName.equals(header.fragment)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, and it closes the activity. Every other item returns
        // false without reaching the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
        // Up
        case android.R.id.home:
            finish();
            handled = true;
            break;
        }
        return handled;
    }
    
    @Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		logger.trace("");
		// The attach step is skipped when the application has no ActivityCallback.
		ActivityCallback handler = ((RemoteApp) getApplication()).getActivityCallback();
		if (handler != null) {
			handler.attachActivity(this);
		}
	}
    
    //fragment about
    public static class AboutFragment extends Fragment {

        /**
         * Fills version_info with the package's version name and code. The cast below assumes the
         * host activity is a SettingsBaseActivity.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_settings_about, container, false);
            
            // These placeholders remain if the package lookup fails. The version_info format then
            // receives "?.?.?.?" and "0" as its two arguments.
            String version_name = "?.?.?.?";
            int versionCode = 0;
            try{
                PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version_name = info.versionName;
                versionCode = info.versionCode;
            }catch (PackageManager.NameNotFoundException e) {}
            
            String verInfo = String.format(getResources().getString(R.string.version_info), version_name, String.valueOf(versionCode));
        	TextView version_textview = (TextView) rootView.findViewById(R.id.version_info);
        	version_textview.setText(verInfo);
        	
        	// The title is set here only in single-pane mode. In multi-pane mode the action bar is
        	// left as it is.
        	if(!UiUtils.isMultiPane()){
	        	ActionBar ab = ((SettingsBaseActivity)getActivity()).getSupportActionBar();
	        	ab.setTitle(R.string.settings_header_about);
        	}
        	
            return rootView;
        }

    }
    
    /**
     * Shows the bundled Acknowledgements.htm asset in a WebView with a 12 px default font on a
     * transparent background. The whole root view is drawn in a software layer.
     */
    public static class AcknowledgementFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_settings_acknowledgement, container, false);
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            
            WebView wv_acknowledgement = (WebView) rootView.findViewById(R.id.acknowledgement);
            WebSettings ws = wv_acknowledgement.getSettings();
            ws.setDefaultFontSize(12);
            wv_acknowledgement.setBackgroundColor(Color.TRANSPARENT);
            wv_acknowledgement.loadUrl("file:///android_asset/Acknowledgements.htm");
            
        	if(!UiUtils.isMultiPane()){
	        	ActionBar ab = ((SettingsBaseActivity)getActivity()).getSupportActionBar();
	        	ab.setTitle(R.string.settings_header_acknowledge);
        	}
        	
            return rootView;
        }

    }
}
