/*
 * Settings activity for the More section. It builds its header list from one of two XML files,
 * chosen by whether this is the Ste edition. In onCreate it passes its multi-pane state to
 * ViewUtil, which the fragments read to decide whether to set the action bar title. In the Ste
 * edition, resuming without a network sends the user back to login, and leaving the app is
 * recorded. Two nested fragments show the app version and an acknowledgement web page.
 */
package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.ActivityLayoutHelper;
import com.galsario.remote.config.AppMode;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings "More" screen. The header XML depends on AppMode.isSte, both here and in
 * isValidFragment.
 */
public class PreferenceMore extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        // The helper sets the title and enables home-as-up; pressing home is then handled in
        // onOptionsItemSelected, which finishes the activity.
        ActivityLayoutHelper activityLayoutHelper = new ActivityLayoutHelper(this);
        activityLayoutHelper.setTitle(R.string.menu_more);
        activityLayoutHelper.setHomeAsUp(true, 0);

        // A static flag that the fragments read in onCreateView to decide whether to set the
        // action bar title.
        ViewUtil.setMultiPane(isMultiPane());
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The same Ste choice is repeated in loadHeaders, so the two must change together for
        // isValidFragment to match.
        if (AppMode.isSte())
            loadHeadersFromResource(R.xml.preference_headers_more_ste, target);
        else
            loadHeadersFromResource(R.xml.preference_headers_more, target);

        // Window styling is reapplied each time the headers are built.
        ViewUtil.applyWindowStyle(this);

    }

    @Override
    protected void onListItemClick(ListView listView, View itemView, int position, long id) {
        // In single-pane mode a click opens a sub page, so the flag is set before super navigates.
        // In multi-pane mode the fragment appears beside the list and the flag is left alone.
        if (!isMultiPane())
            Common.setSubPageOpened(true);
        super.onListItemClick(listView, itemView, position, id);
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
        // Ste only: with no connection the activity restarts to login, and with one it runs the
        // Ste resume hook. Non-Ste editions do neither, and super.onResume runs last in every
        // case.
        if (!NetworkHelper.isNetworkConnected(this) && AppMode.isSte())
            Common.restartToLogin(this, false, false);
        else if (AppMode.isSte())
            Common.onSteResume(this);
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        // Records that the user left the app, but only in the Ste edition.
        if (AppMode.isSte())
            Common.setUserLeft(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, by finishing this activity. Other items return false,
        // so default handling continues.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Accepts any class in this package, such as
        // com.galsario.remote.preference.pad.FragmentAccountInfo, or a fragment named in the
        // current header XML. Null and all others are refused.
        if (fragmentName == null)
            return false;
        // The trailing dot stops a sibling package from matching. For example,
        // com.galsario.remote.preference.padx.Foo fails, because pad is followed by x rather than
        // a dot.
        if (fragmentName.startsWith(PreferenceMore.class.getPackage().getName() + "."))
            return true;
        // Falls back to the header list, which loadHeaders reloads from XML on each call.
        for (Header header : loadHeaders()) {
            if (fragmentName.equals(header.fragment))
                return true;
        }
        return false;
    }

    /**
     * Builds a fresh header list from the same XML that onBuildHeaders uses.
     */
    private List<Header> loadHeaders() {
        List<Header> headers = new ArrayList<Header>();
        if (AppMode.isSte())
            loadHeadersFromResource(R.xml.preference_headers_more_ste, headers);
        else
            loadHeadersFromResource(R.xml.preference_headers_more, headers);
        return headers;
    }

    public static class AboutFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {

            View fragmentView = inflater.inflate(R.layout.fragment_settings_about, container, false);
            ViewUtil.applyViewStyle(fragmentView, (getActivity()));

            // Shown if the package lookup fails, in which case versionCode stays 0.
            String versionName = "?.?.?.?";
            int versionCode = 0;
            try {
                PackageManager manager = (getActivity()).getPackageManager();
                PackageInfo info = manager.getPackageInfo((getActivity()).getPackageName(), 0);
                versionName = info.versionName;
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // keep the placeholder version
            }

            // version_info is a format string that takes the version name, then the code.
            String version =  String.format(getResources().getString(R.string.version_info), versionName, versionCode);
            ((TextView) fragmentView.findViewById(R.id.version_info)).setText(version);


            if (!ViewUtil.isMultiPane()) {
                ActionBar actionBar = (getActivity()).getActionBar();
                actionBar.setTitle(R.string.settings_header_about);
            }

            return fragmentView;
        }

    }

    public static class AcknowledgementFragment extends Fragment
    {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            String url = Common.getAcknowledgementUrl();

            View fragmentView = inflater.inflate(R.layout.fragment_settings_acknowledgement, container, false);
            fragmentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            ViewUtil.applyViewStyle(fragmentView, getActivity());

            WebView wbv = (WebView) fragmentView.findViewById(R.id.acknowledgement);
            // Font size 12 and a transparent background let the page sit on the styled fragment
            // background. The URL comes from Common.
            wbv.getSettings().setDefaultFontSize(12);
            wbv.setBackgroundColor(Color.TRANSPARENT);
            wbv.loadUrl(url);

            if (!ViewUtil.isMultiPane()) {
                ActionBar actionBar = (getActivity()).getActionBar();
                actionBar.setTitle(R.string.settings_header_acknowledge);
            }

            return fragmentView;
        }

    }
}
