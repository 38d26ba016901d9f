/*
 * Shows a newly created support session two ways, as a shareable portal link and as a PIN code,
 * switched by two tabs. onViewCreated reads the session and the starting tab from the arguments,
 * fills in the link details and observes the parent-scoped view model's pinInfo before calling
 * fetchPinInfo. Each successful PIN result posts a refresh shortly before its lifetime ends, and
 * the refresh's own result posts the next one, so the PIN keeps renewing until onDestroyView
 * removes the pending task. Errors go to the ActionCallback and closing goes to the
 * OnCloseListener, both set by the host beforehand.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.galsario.braravik.json.BraravikPinInfoJson;
import com.galsario.remote.AppResources;
import com.galsario.remote.AppComponent;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.servicedesk.ServiceDeskUtils;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.SharePinBinding;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateSupportSessionResultFragment extends Fragment {
    public static final String TAG = "CreateSupportSessionResultFragment";

    /**
     * Tab positions; getTabAt(initialTab) relies on the tabs being added at exactly these indices.
     */
    public static final int TAB_SHARE = 0;
    public static final int TAB_PIN = 1;

    private final Logger logger = LoggerFactory.getLogger("ST-CallCard");

    /**
     * Uses the device's default locale and time zone for the shown expiry time.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SharePinBinding binding;
    private OnCloseListener listener;

    private ServiceDeskViewModel viewModel;
    private BraravikProvider appContainer;

    private SupportSession session;
    private int initialTab;

    private BaseSupportSessionDialog.ActionCallback callback;

    public void setCallback(BaseSupportSessionDialog.ActionCallback callback) {
        this.callback = callback;
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    /**
     * leftTime is in seconds from now; for example 300 gives now plus 300000 ms. The 1000L makes
     * the product long, so a large TTL cannot overflow int.
     */
    private String formatExpireTime(int leftTime) {
        long currentTime = System.currentTimeMillis();
        Date expireTime = new Date(currentTime + leftTime * 1000L);
        return dateFormat.format(expireTime);
    }

    /**
     * clearAnimation is needed because the rotation repeats forever; hiding the view alone would
     * not stop it.
     */
    private void hideLoading() {
        binding.pinLoadingImage.clearAnimation();
        binding.pinLoadingImage.setVisibility(View.GONE);
    }

    /**
     * One full turn per second around the image's centre, at constant speed, repeating until
     * hideLoading.
     */
    private void showLoading() {
        binding.pinLoadingImage.setVisibility(View.VISIBLE);
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        binding.pinLoadingImage.startAnimation(rotateAnimation);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SharePinBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public interface OnCloseListener {
        void onClose();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appContainer = ((AppComponent) getContext().getApplicationContext()).getLookupInfo();
        viewModel = new ViewModelProvider(getParentFragment(), new ServiceDeskViewModelFactory(getResources(), getContext())).get(ServiceDeskViewModel.class);

        TabLayout.Tab tabLink = binding.tabLayout.newTab();
        tabLink.setText(AppResources.StringIds.tab_share_link);
        TabLayout.Tab tabPin = binding.tabLayout.newTab();
        tabPin.setText(AppResources.StringIds.tab_pin_code);

        binding.tabLayout.addTab(tabLink, TAB_SHARE);
        binding.tabLayout.addTab(tabPin, TAB_PIN);

        // Tabs are compared by identity with the two local instances, and each branch shows its
        // own layout and hides the other.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == tabLink) {
                    binding.linkLayout.setVisibility(View.VISIBLE);
                    binding.pinCodeLayout.setVisibility(View.GONE);
                } else if (tab == tabPin) {
                    binding.pinCodeLayout.setVisibility(View.VISIBLE);
                    binding.linkLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselection changes nothing, so when the starting tab is already selected, the
            // visibility stays as the layout file set it.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Copy failures are logged instead of crashing, and nothing happens when getActivity() is null.
        binding.copyLinkButton.setOnClickListener((v) -> {
            try {
                if (getActivity() != null) {
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // session is read at click time; it is assigned later in onViewCreated.
                    cm.setPrimaryClip(ClipData.newPlainText("support link", session.getSupportPortalLink()));
                    Toast.makeText(getActivity(), AppResources.StringIds.link_copied, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                logger.error("copy log id error!", e);
            }
        });

        binding.copyPinButton.setOnClickListener((v) -> {
            try {
                if (getActivity() != null) {
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies whatever the PIN view shows; the button is enabled only after a
                    // successful PIN result.
                    cm.setPrimaryClip(ClipData.newPlainText("pin code", binding.pinCodeText.getText()));
                    Toast.makeText(getActivity(), AppResources.StringIds.pin_code_copied, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                logger.error("copy log id error!", e);
            }
        });

        binding.shareLinkButton.setOnClickListener((v) -> {
            shareSession();
        });

        binding.closeButton.setOnClickListener((v) -> {
            listener.onClose();
        });

        // Missing arguments leave session null and the tab at TAB_SHARE; a missing "tab" key also
        // falls back to TAB_SHARE.
        if (getArguments() != null) {
            session = (SupportSession) getArguments().getSerializable("session");
            initialTab = getArguments().getInt("tab", TAB_SHARE);
        }

        if (session == null) {
            // Without a session the fragment closes at once and never observes or fetches a PIN;
            // the listener must already be set.
            listener.onClose();
            return;
        }

        binding.nameText.setText(session.getName());
        binding.linkText.setText(session.getSupportPortalLink());
        if (StringUtils.isEmpty(session.getFormattedExpiresAt())) {
            // INVISIBLE keeps the line's space; the text below is still set but not shown.
            binding.linkExpiredText.setVisibility(View.INVISIBLE);
        }
        binding.linkExpiredText.setText(getString(AppResources.StringIds.link_expire_time, session.getFormattedExpiresAt()));

        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(initialTab));

        // Stays disabled until the first successful PIN result, so an empty PIN cannot be copied.
        binding.copyPinButton.setEnabled(false);

        // Bound to the view lifecycle, so results stop arriving once the view is destroyed.
        viewModel.pinInfo.observe(getViewLifecycleOwner(), res -> {
            if (res == null) return;

            switch (res.status) {
                case LOADING:
                    // Each refresh disables copying again until its result arrives, and an error
                    // leaves the button disabled.
                    binding.copyPinButton.setEnabled(false);
                    showLoading();
                    break;
                case SUCCESS:
                    hideLoading();
                    BraravikPinInfoJson pinInfo = res.data;
                    if (pinInfo != null) {
                        binding.pinTitleText.setText(getString(AppResources.StringIds.pin_url_message, ServiceDeskUtils.toBaseUrl(pinInfo.getPinUrl())));
                        // All three PIN views are filled only when the result carries data; copy
                        // is enabled even when it does not.
                        binding.pinCodeText.setText(pinInfo.getPinCode());
                        binding.pinExpiredText.setText(getString(AppResources.StringIds.pin_expire_time, formatExpireTime(pinInfo.getPinTtl())));
                        // Refresh the PIN shortly before it expires
                        binding.pinCodeText.postDelayed(pinRefreshTask, (pinInfo.getPinTtl() - 10) * 1000L);
                    }
                    binding.copyPinButton.setEnabled(true);
                    break;
                case ERROR:
                    hideLoading();
                    if (callback != null) {
                        // Codes 41416 and 43404 are reported as error type 3, and any other code
                        // as 0.
                        int errorType = (res.errorCode == 41416 || res.errorCode == 43404) ? 3 : 0;
                        callback.onError(res.message, errorType, TAG);
                    }
                    break;
            }
        });

        viewModel.fetchPinInfo(appContainer.get(), session.getCode(), session.getCategory());
    }

    /**
     * One Runnable instance is created per fragment, so the task posted above is the same object
     * that onDestroyView removes.
     */
    private Runnable pinRefreshTask = new Runnable() {
        @Override
        public void run() {
            viewModel.fetchPinInfo(appContainer.get(), session.getCode(), session.getCategory());
        }
    };

    @Override
    public void onDestroyView() {
        // The refresh is posted on pinCodeText, so it must be removed from that same view, and
        // before the view is released; otherwise a pending refresh would still fetch after the
        // screen is gone.
        binding.pinCodeText.removeCallbacks(pinRefreshTask);
        super.onDestroyView();
    }

    /**
     * Sends the portal link as plain text through a system chooser. The subject and chooser title
     * both put share_app_name into a format string, and the body puts the link into
     * share_link_message. If no app can handle the intent, the exception is only logged.
     */
    public void shareSession() {
        String messageSubject = String.format(getString(AppResources.StringIds.share_subject), getString(AppResources.StringIds.share_app_name));

        String body = getString(AppResources.StringIds.share_link_message, session.getSupportPortalLink());
        String chooserTitle = String.format(getString(AppResources.StringIds.share_chooser_title), getString(AppResources.StringIds.share_app_name));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, messageSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            startActivity(Intent.createChooser(sendIntent, chooserTitle));
        } catch (ActivityNotFoundException e) {
            logger.warn("Exception:\n", e);
        }
    }
}
