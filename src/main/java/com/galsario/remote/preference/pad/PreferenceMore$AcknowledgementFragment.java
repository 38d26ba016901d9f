package com.galsario.remote.preference.pad;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

public class PreferenceMore$AcknowledgementFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String url = Common.getAcknowledgementUrl();

        View fragmentView = inflater.inflate(R.layout.fragment_settings_acknowledgement, container, false);
        // The whole fragment view, WebView included, is rendered with a software layer.
        fragmentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ViewUtil.applyViewStyle(fragmentView, getActivity());

        WebView wbv = (WebView) fragmentView.findViewById(R.id.acknowledgement);
        // Default font size is 12 for pages that do not set their own.
        wbv.getSettings().setDefaultFontSize(12);
        // Transparent so the fragment's styled background shows behind the page.
        wbv.setBackgroundColor(Color.TRANSPARENT);
        wbv.loadUrl(url);

        if (!ViewUtil.isMultiPane()) {
            ActionBar actionBar = (getActivity()).getActionBar();
            actionBar.setTitle(R.string.settings_header_acknowledge);
        }

        return fragmentView;
    }

}
