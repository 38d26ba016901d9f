/*
 * Drives the carousel banner, the web-page popup and the system-message strip for one activity,
 * fed by three view-model live data streams. observeViewModel must run first: it creates the
 * main-thread handler that every timer uses, then routes unread, banner and popup updates into
 * onSysMessages, updateBanner and updatePopup. For the current placement a live message is picked
 * from the latest list and shown, and a 24-hour cool-down timer for that placement starts; when it
 * fires, the flag clears and the stored list is checked again. Popup pages load in one shared
 * WebView whose script bridge asks to show, close or open a link.
 */
package com.galsario.remote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.remote.adapters.RecyclerViewAdapters.MessageCarouselAdapter;
import com.galsario.remote.dialog.PopupMessageDialog;
import com.galsario.remote.messagecenter.MessageCenterViewModel;
import com.galsario.remote.messagecenter.NotificationManagerHelper;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.service.message.Message2;
import com.galsario.remote.utils.PreferenceUtils;

import app.util.UrlUtils;
import app.ui.binding.BannerButtonBinding;
import app.ui.binding.BannerIndicatorBinding;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BannerManager
        implements Handler.Callback
        , LifecycleOwner {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Banner");

    /**
     * Handler message codes; the two cool-down messages carry the placement as msg.obj.
     */
    private static final int MSG_AUTO_SCROLL = 100;
    private static final int MSG_BANNER_COOL_DOWN = 101;
    private static final int MSG_POPUP_COOL_DOWN = 102;

    /**
     * While a banner with more than one sub-page is shown, the carousel moves one page per minute.
     */
    private static final long AUTO_SCROLL_DELAY_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * A placement that has a stored message won't pick a new one until its 24-hour cool-down ends.
     */
    private static final long COOL_DOWN_MS = TimeUnit.HOURS.toMillis(24);

    /**
     * Values of the action field in JSON posted by page script through WebMessageBridge.
     */
    private static final String ACTION_SHOW = "show";
    private static final String ACTION_CLOSE = "close";
    private static final String ACTION_LINK = "link";

    private final androidx.appcompat.app.AppCompatActivity activity;
    /**
     * Set to true by the only constructor; it gates loading, observing and unobserving the view
     * model.
     */
    private final boolean enabled;
    private final MessageCenterViewModel viewModel;
    private final BannerIndicatorBinding binding;
    private final BannerButtonBinding sysBinding;

    private BannerListener listener;
    /**
     * Encoded device id sent with impression and click reports.
     */
    private String deviceId;
    /**
     * Created in observeViewModel and set to null in release; auto scroll and cool-down timers all
     * go through it.
     */
    private Handler handler;

    /**
     * One WebView reused for every popup, created lazily by getWebView and destroyed in release.
     */
    private WebView webView;
    private PopupMessageDialog popupDialog;

    /**
     * Latest banner list, kept so cool-down expiry and placement changes can rerun selection
     * without a new load.
     */
    private List<Message2> bannerMessages;
    /**
     * Last banner shown per placement; an entry here plus an active cool-down stops selection for
     * that placement.
     */
    private final Map<Integer, Message2> bannerMessageByPlacement = new HashMap<>();
    /**
     * Holds the negated cool-down flag per placement: false means cooling down, true or absent
     * means free.
     */
    private final Map<Integer, Boolean> bannerCoolDown = new HashMap<>();

    private List<Message2> popupMessages;
    private final Map<Integer, Message2> popupMessageByPlacement = new HashMap<>();
    private final Map<Integer, Boolean> popupCoolDown = new HashMap<>();

    /**
     * Null until onPlacementChanged first runs; banner and popup selection do nothing while it is
     * null.
     */
    private Integer placement = null;
    /**
     * True while the system strip is shown; it keeps carousel banners from being shown.
     */
    private boolean sysBannerShowing;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    public interface BannerListener {
        void onSysMessagesChanged(boolean hasSysMessage, int unreadCount);

        void onNotificationClicked(BraravikNotificationJson braravikNotificationJson);
    }

    public BannerManager(
            androidx.appcompat.app.AppCompatActivity activity
            , MessageCenterViewModel viewModel
            , BannerIndicatorBinding binding
            , BannerButtonBinding sysBinding
    ) {
        this.activity = activity;
        this.enabled = true;
        this.viewModel = viewModel;
        this.binding = binding;
        this.sysBinding = sysBinding;

        // init data
        String deviceId = (String) ((AppComponent) activity.getApplicationContext()).registerPrefListener(null).get(0);
        this.deviceId = PreferenceUtils.encodeDeviceId(deviceId);
    }

    /**
     * Exposed to page script under the name webview; calls arrive off the UI thread, so all work
     * is posted to it.
     */
    private class WebMessageBridge {
        @JavascriptInterface
        public void postMessage(String msg) {
            LOG.debug("message:{}", msg);
            activity.runOnUiThread(() -> {
            try {
                // A message must be JSON with an action field; malformed JSON or a missing field
                // is logged and dropped.
                JSONObject jsonObject = new JSONObject(msg);
                String action = jsonObject.getString("action");
                if (ACTION_CLOSE.equals(action)) {
                    if (popupDialog != null) {
                        popupDialog.dismiss();
                    }
                } else if (ACTION_SHOW.equals(action)) {
                    // Show only takes effect once showPopup or showPopupMessage has created the
                    // dialog and WebView; it hands the loaded WebView to the dialog.
                    if (popupDialog != null && webView != null) {
                        popupDialog.setWebView(webView);
                        popupDialog.show(activity.getSupportFragmentManager(), "PopupMessageDialog");
                    }

                } else if (ACTION_LINK.equals(action)) {
                    // Only http and https links leave the app, through a browsable view intent;
                    // any other scheme is logged and ignored.
                    Uri linkUri = Uri.parse(jsonObject.getString("url"));
                    if (!isWebLink(linkUri)) {
                        LOG.warn("Unsupported link:{}", linkUri);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(linkUri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LOG.warn("No browser on device!");
                    }
                }
            } catch (JSONException e) {
                LOG.warn("parse web message error!", e);
            }
            });

        }

        /**
         * The scheme check ignores case, so HTTPS passes; a Uri without a scheme gives null and
         * fails.
         */
        private boolean isWebLink(Uri uri) {
            String scheme = uri.getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }
    }

    /**
     * Opens a carousel page link; a link that UrlUtils cannot parse shows an Invalid url toast
     * instead.
     */
    private void openPageUrl(Message2.PageNode pageNode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        URL linkUrl = null;
        try {
            linkUrl = UrlUtils.toUrl(pageNode.linkUrl);
        } catch (Exception e) {
            LOG.error("parse url error!", e);
        }
        if (linkUrl != null) {
            intent.setData(Uri.parse(linkUrl.toString()));
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "Invalid url", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first message in list order that has sub-pages, is not expired, revoked or
     * closed, and targets the placement; null if none does.
     */
    private static Message2 findBannerMessage(List<Message2> messages, int placement) {
        for (Message2 m : messages) {
            if (m.getSubPages() != null && !m.getSubPages().isEmpty()) {
                if (!m.isExpired() && !m.isRevoked() && !m.isClosed()) {
                    if (m.getPlacements().isSet(placement)) {
                        LOG.trace("target:{}", m);
                        return m;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same test as findBannerMessage without the sub-page rule, since a popup shows the message's
     * link page rather than a carousel.
     */
    private static Message2 findPopupMessage(List<Message2> messages, int placement) {
        for (Message2 m : messages) {
            if (!m.isExpired() && !m.isRevoked() && !m.isClosed()) {
                if (m.getPlacements().isSet(placement)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * cd true starts the cool-down by storing false; cd false ends it by storing true.
     */
    private void setBannerCoolDown(int placement, boolean cd) {
        bannerCoolDown.put(placement, !cd);
    }

    private void setPopupCoolDown(int placement, boolean cd) {
        popupCoolDown.put(placement, !cd);
    }

    @MainThread
    private void showBanner(Message2 showMessage) {
        binding.bannerLayout.setVisibility(View.VISIBLE);

        // A fresh adapter per shown message; read and clicked state lives on the page nodes, so
        // each node is reported at most once.
        MessageCarouselAdapter messageCarouselAdapter = new MessageCarouselAdapter(activity, showMessage);
        messageCarouselAdapter.setListener(new MessageCarouselAdapter.MessageCarouselListener() {
            @Override
            public void onClose() {
                viewModel.markClosed(showMessage);
                collapseView(binding.bannerLayout, 500);
            }

            @Override
            public void onMessageClick(Message2.PageNode pageNode) {
                viewModel.markClicked(showMessage);
                openPageUrl(pageNode);
                // The link opens on every tap, but the click report is sent only on the first tap
                // of each page node.
                if (!pageNode.clicked) {
                    pageNode.clicked = true;
                    viewModel.reportClick(showMessage, deviceId, pageNode.pageNo);
                }
            }
        });

        // set adapter
        binding.viewPager.setAdapter(messageCarouselAdapter);
        // The previous callback is removed first, or every re-show would add one more and report
        // impressions through an old adapter.
        if (pageChangeCallback != null) {
            binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Message2.PageNode pageNode = messageCarouselAdapter.getMessage(position);
                if (!pageNode.read) {
                    pageNode.read = true;
                    viewModel.reportImpression(showMessage, deviceId, pageNode.pageNo);
                }
            }
        };
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // load
        binding.pageIndicator.setViewPager(binding.viewPager);

        // start auto scroll
        handler.removeMessages(MSG_AUTO_SCROLL);

        // A single-page banner does not scroll; a message with 3 sub-pages gets one tick per
        // minute.
        if (showMessage.getSubPages().size() > 1) {
            handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
        }

        // bookkeeping
        viewModel.markAsRead(showMessage);
        // Callers reach here only with placement set, so unboxing is safe from null.
        int placement = this.placement;
        // The timer starts only when the placement is free, so re-showing within 24 hours does not
        // push the window out.
        if (!isBannerCoolDown(placement)) {
            setBannerCoolDown(placement, true);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_BANNER_COOL_DOWN, this.placement), COOL_DOWN_MS);
        }
        bannerMessageByPlacement.put(placement, showMessage);
    }

    @MainThread
    private void showPopup(Message2 showMessage) {
        LOG.trace("message:{}", showMessage);
        // Any dialog already attached under the shared tag is dismissed before a new dialog object
        // replaces it.
        androidx.fragment.app.DialogFragment popupMessageDialog = (PopupMessageDialog)
                activity.getSupportFragmentManager().findFragmentByTag("PopupMessageDialog");
        if (popupMessageDialog != null) {
            popupMessageDialog.dismiss();
        }
        popupDialog = new PopupMessageDialog();

        // The page loads first; the dialog appears only once the page script posts a show action.
        webView = getWebView(activity.getApplicationContext());
        webView.loadUrl(showMessage.getLinkUrl());

        // bookkeeping
        viewModel.markAsRead(showMessage);
        int placement = this.placement;
        if (!isPopupCoolDown(placement)) {
            setPopupCoolDown(placement, true);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_POPUP_COOL_DOWN, this.placement), COOL_DOWN_MS);
        }
        popupMessageByPlacement.put(placement, showMessage);
    }

    /**
     * Hides the carousel and shows the message text in the system strip; the close button marks it
     * closed and clears sysBannerShowing, a tap on the text opens the message center.
     */
    private void showSysBanner(Message2 message) {
        // A closed message leaves both the carousel and the strip as they are.
        if (message.isClosed()) {
            return;
        }

        binding.bannerLayout.setVisibility(View.GONE);
        sysBinding.bannerLayout.setVisibility(View.VISIBLE);
        sysBannerShowing = true;

        // load
        sysBinding.messageText.setText(message.getContent());
        sysBinding.messageText.setSelected(true);
        sysBinding.buttonIconButton.setOnClickListener(v -> {
            viewModel.markClosed(message);
            collapseView(sysBinding.bannerLayout, 300);
            sysBannerShowing = false;
        });
        sysBinding.messageText.setOnClickListener(v -> {
            openMessageCenter(message);
        });
    }

    /**
     * Opens the message center with a URI that points at this message, clearing activities above
     * an existing instance; start failures are only logged.
     */
    private void openMessageCenter(Message2 m) {
        Intent intent = new Intent(activity, MessageCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(NotificationManagerHelper.createMessageUri(m));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.error("start MessageCenterActivity error:\n", e);
        } catch (Exception e) {
            LOG.error("start MessageCenterActivity error:\n", e);
        }
    }

    /**
     * Returns the shared WebView, creating it once on the application context with script enabled
     * and the bridge registered; later calls ignore the context.
     */
    private WebView getWebView(Context context) {
        if (webView == null) {
            webView = new WebView(context.getApplicationContext());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new WebMessageBridge(), "webview");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    LOG.trace("");
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    LOG.trace("");
                    super.onPageFinished(view, url);
                }
            });
        }
        return webView;
    }

    @MainThread
    private void updateBanner(List<Message2> messages) {
        LOG.trace("");
        bannerMessages = messages;
        // A null or empty list still replaces the stored list, but nothing is shown or hidden.
        if (messages != null && messages.size() > 0) {
            if (placement == null) {
                LOG.warn("Current placement haven't assigned in BannerManager");
                return;
            }

            // While the system strip is up, selection is skipped; the stored list is used again on
            // later placement changes or cool-down expiry.
            if (!sysBannerShowing) {
                int placement = this.placement;
                Message2 currentMessage = bannerMessageByPlacement.get(placement);
                boolean isCoolDown = isBannerCoolDown(placement);
                // Selection runs when the placement has never shown a banner or its cool-down has
                // ended; if placement 2 showed one 3 hours ago, its banner stays as is.
                if (currentMessage == null || !isCoolDown) {
                    Message2 target = findBannerMessage(messages, placement);
                    if (target != null) {
                        showBanner(target);
                    }
                }
            }
        }
    }

    @MainThread
    private void updatePopup(List<Message2> messages) {
        popupMessages = messages;
        // Unlike banners, a missing placement is skipped without a log, and the system strip does
        // not block popups.
        if (messages != null && !messages.isEmpty()
                && placement != null) {
            int pos = placement;
            Message2 currentMessage = popupMessageByPlacement.get(pos);
            boolean isCoolDown = isPopupCoolDown(pos);
            if (currentMessage == null || !isCoolDown) {
                Message2 target = findPopupMessage(messages, pos);
                if (target != null) {
                    showPopup(target);
                }
            }
        }
    }

    /**
     * Only the first system message is shown; the listener gets the total even when the list is
     * null or empty.
     */
    private void onSysMessages(int total, List<Message2> sysMessages) {
        boolean hasSysMsg = sysMessages != null && !sysMessages.isEmpty();
        if (hasSysMsg) {
            Message2 message = sysMessages.get(0);
            showSysBanner(message);
        }
        BannerListener l = this.listener;
        if (l != null) {
            l.onSysMessagesChanged(hasSysMsg, total);
        }
    }

    // Collapse an expanded view to a height of 0.
    public static void collapseView(ViewGroup view, long duration) {
        if (view == null) return;
        // The layout height is saved so it can be put back after the view is hidden.
        final int originalHeight = view.getLayoutParams().height;
        // Animates from the current drawn height down to 0, writing each value into the layout
        // params.
        final ValueAnimator va = ValueAnimator.ofInt(view.getHeight(), 0);
        va.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = value;
            view.requestLayout();
        });

        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view ends GONE with its old height restored, so making it VISIBLE later
                // shows it at full size.
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = originalHeight;
                view.requestLayout();
            }
        });
        va.setDuration(duration);
        va.start();
    }

    /**
     * A null placement never counts as cooling down; a stored false means the timer is still
     * running.
     */
    private boolean isBannerCoolDown(@Nullable Integer placement) {
        if (placement == null) {
            return false;
        } else {
            Boolean cd = bannerCoolDown.get(placement);
            return cd != null && !cd;
        }
    }

    private boolean isPopupCoolDown(@Nullable Integer placement) {
        if (placement == null) {
            return false;
        } else {
            Boolean cd = popupCoolDown.get(placement);
            return cd != null && !cd;
        }
    }

    /**
     * Pending handler messages are not removed here; cancelTimers does that and needs the handler,
     * so it must be called before release.
     */
    public void release() {
        handler = null;
        if (popupDialog != null) {
            popupDialog = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (enabled) {
            viewModel.unobserve();
        }
    }

    /**
     * Hides the strip when the notification has no id or matches the id saved as dismissed;
     * closing saves its id so the same notice stays hidden next time.
     */
    public void showNotification(BraravikNotificationJson notification, AppPreferences appPreferences) {
        if (notification.getId() == null || notification.getId() == appPreferences.getSysMsgId()) {
            sysBinding.bannerLayout.setVisibility(View.GONE);
            return;
        }
        sysBinding.bannerLayout.setVisibility(View.VISIBLE);
        sysBinding.messageText.setText(notification.getText());
        sysBinding.messageText.setSelected(true);
        sysBinding.buttonIconButton.setOnClickListener(v -> {
            appPreferences.setSysMsgId(notification.getId());
            collapseView(sysBinding.bannerLayout, 300);
        });
        sysBinding.messageText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNotificationClicked(notification);
            }
        });

    }

    public void onPause() {

    }

    /**
     * Asks the view model to reload all three lists; results arrive through the observers set in
     * observeViewModel.
     */
    public void onResume() {
        if (enabled) {
            viewModel.loadUnreadCount();
            viewModel.loadBanners();
            viewModel.loadPopups();
        }
    }

    public void cancelTimers() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setListener(BannerListener l) {
        this.listener = l;
    }

    @MainThread
    public void onPlacementChanged(int placement) {

        if (enabled) {
            // Repeating the current placement does nothing.
            if (this.placement == null || this.placement != placement) {
                // Looks up what the old and new placements last showed before the switch.
                Message2 oldMessage = bannerMessageByPlacement.get(this.placement);
                Message2 newMessage = bannerMessageByPlacement.get(placement);
                this.placement = placement;
                // Order of choice: the new placement's stored banner; else the old banner if it
                // also targets the new placement; else a fresh pick from the stored list.
                // Switching from 1 to 2 with nothing stored for 2 and the banner of 1 also set for
                // 2 shows that banner again.
                if (newMessage != null && !sysBannerShowing) {
                    showBanner(newMessage);
                } else {
                    if (oldMessage == null || sysBannerShowing || !oldMessage.getPlacements().isSet(placement)) {
                        updateBanner(bannerMessages);
                    } else {
                        showBanner(oldMessage);
                    }
                }
            }
        }
    }

    /**
     * Loads the given message's page like showPopup but skips read marking, cool-down and
     * per-placement records.
     */
    @MainThread
    public void showPopupMessage(Message2 message) {
        LOG.trace("message:{}", message);

        androidx.fragment.app.DialogFragment popupMessageDialog = (PopupMessageDialog)
                activity.getSupportFragmentManager().findFragmentByTag("PopupMessageDialog");
        if (popupMessageDialog != null) {
            popupMessageDialog.dismiss();
        }
        popupDialog = new PopupMessageDialog();

        webView = getWebView(activity.getApplicationContext());
        webView.loadUrl(message.getLinkUrl());
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return activity.getLifecycle();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_AUTO_SCROLL:
                // Moves one page ahead with a smooth scroll and posts the next tick, so ticks
                // repeat every minute until removed.
                int current = binding.viewPager.getCurrentItem();
                binding.viewPager.setCurrentItem(current + 1, true);
                handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
                break;

            case MSG_BANNER_COOL_DOWN: {
                // Frees the placement carried in obj, then reruns selection for the current
                // placement, which may differ from the one that expired.
                Integer pos = (Integer) msg.obj;
                setBannerCoolDown(pos, false);
                updateBanner(bannerMessages);
                break;
            }

            case MSG_POPUP_COOL_DOWN: {
                Integer pos = (Integer) msg.obj;
                setPopupCoolDown(pos, false);
                updatePopup(popupMessages);
                break;
            }
        }
        return false;
    }

    public void observeViewModel() {
        // Every timer path needs this handler, so this must run before any banner, popup or timer
        // code.
        handler = new Handler(Looper.getMainLooper(), this);

        if (enabled) {
            // Observers follow the activity lifecycle; unread data is a pair of total count and
            // system messages.
            viewModel.unreadLiveData.observe(activity, res -> {
                if (res != null && res.data != null) {
                    onSysMessages(res.data.first, res.data.second);
                }
            });

            viewModel.bannerLiveData.observe(activity, res -> {
                if (res != null && res.data != null) {
                    updateBanner(res.data);
                }
            });

            viewModel.popupLiveData.observe(activity, res -> {
                if (res != null && res.data != null) {
                    updatePopup(res.data);
                }
            });
        }
    }
}
