/*
 * Shows a bundled HTML acknowledgement page in a WebView. ResourceWebViewClient.Builder turns a
 * raw resource id, MIME type and encoding into a URL string, and a ResourceWebViewClient is set on
 * the view before that URL loads. In television UI mode, JavaScript is enabled and a script
 * setting lightFont runs before the page URL. onStart sets the action bar title.
 */
package com.galsario.remote.preference;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galsario.remote.AppResources;
import com.galsario.remote.utils.ResourceWebViewClient;

import app.ui.binding.WebViewBinding2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAcknowledgement extends Fragment {
    private final Logger logger = LoggerFactory.getLogger("ST-SRS");

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");

        String url = new ResourceWebViewClient.Builder()
                .setResourceId(AppResources.Raw.ACKNOWLEDGEMENT_PAGE)
                .setMimeType("text/html")
                .setEncoding("UTF-8")
                .build()
                .toString();

        WebViewBinding2 binding = WebViewBinding2.inflate(inflater, container, false);
        View rootView = binding.getRoot();
        // The root view is drawn with a software layer rather than hardware acceleration.
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 0x00 as an ARGB colour is fully transparent, so the container behind the page shows
        // through.
        binding.webView.setBackgroundColor(0x00);

        binding.webView.setWebViewClient(new ResourceWebViewClient());
        WebSettings settings = binding.webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        int uiMode = uiModeManager.getCurrentModeType();
        // JavaScript stays off in every other UI mode, so the lightFont script runs only on
        // television.
        if (Configuration.UI_MODE_TYPE_TELEVISION == uiMode) {
            settings.setJavaScriptEnabled(true);
            binding.webView.loadUrl("javascript:lightFont=true;");
        }

        // Loaded after the optional script call, into the WebView configured above.
        binding.webView.loadUrl(url);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(AppResources.StringIds.ACKNOWLEDGEMENT_TITLE);
        }
    }
}
