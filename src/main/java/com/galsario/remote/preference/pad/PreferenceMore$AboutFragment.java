package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.ViewUtil;

public class PreferenceMore$AboutFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View fragmentView = inflater.inflate(R.layout.fragment_settings_about, container, false);
        ViewUtil.applyViewStyle(fragmentView, (getActivity()));

        // Placeholder used if the package lookup fails; the version code then stays 0.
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

        String version =  String.format(getResources().getString(R.string.version_info), versionName, versionCode);
        ((TextView) fragmentView.findViewById(R.id.version_info)).setText(version);


        if (!ViewUtil.isMultiPane()) {
            ActionBar actionBar = (getActivity()).getActionBar();
            actionBar.setTitle(R.string.settings_header_about);
        }

        return fragmentView;
    }

}
