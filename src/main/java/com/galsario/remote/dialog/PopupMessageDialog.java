/*
 * Hosts a WebView supplied from outside inside a card-layout dialog that nearly fills the screen.
 * setWebView must be called before the view is created, because onViewCreated adds the WebView to
 * the card root. onDestroyView removes it again, so the same WebView can be attached to the next
 * view, since a view with a parent cannot be added elsewhere. onStart sizes the window and clears
 * its background so only the card shows.
 */
package com.galsario.remote.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.ui.binding.MaterialCardBinding;

import com.galsario.remote.service.message.Message2;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupMessageDialog extends DialogFragment {
    public static final String TAG = "PopupMessageDialog";
    public static final String MESSAGE_KEY = "message";
    private static final String CLOSE_ACTION = "close";
    private static final String SHOW_ACTION = "show";
    private final Logger logger = LoggerFactory.getLogger("ST-Popup");
    private WebView webView;
    private MaterialCardBinding binding;
    private Message2 message;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MaterialCardBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) binding.getRoot().removeView(webView);
    }

    /**
     * Only stores the reference. A WebView set after onViewCreated is not attached until the view
     * is created again.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        final Size screenSize = ViewUtil.getScreenSize(getContext());
        // Screen width minus a 12dp margin on each side. For example, if 12dp converts to 36px, a
        // 1080px screen gives 1080 - 72 = 1008.
        windowParams.width = screenSize.getWidth() - (int) ViewUtil.dpToPx(getContext(), 12.0F) * 2;
        // Height also subtracts the status bar, the navigation bar and two 56dp bands. For
        // example, 2340 - 72 - 80 - 150 - 2*168 = 1702, with a 36px margin, an 80px status bar, a
        // 150px navigation bar and 56dp as 168px.
        windowParams.height = screenSize.getHeight() - (int) ViewUtil.dpToPx(getContext(), 12.0F) * 2
                - ViewUtil.getStatusBarHeight(getContext()) - ViewUtil.getNavigationBarHeight(getContext()) - ViewUtil.dpToPxRounded(getContext(), 56) * 2;
        window.setAttributes(windowParams);
        // Transparent so the window's default background does not show around the card.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MATCH_PARENT on both axes makes the WebView fill the card root.
        if (webView != null)
            binding.getRoot().addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
