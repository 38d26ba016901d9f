/*
 * Shows one stored message in full: title, body, receive time, an optional image and an optional
 * link. onViewCreated builds a MessageCenterViewModel over the app's message store, observes its
 * message LiveData and asks it to load the key from the "message" argument. onChanged then binds
 * each successful, non-null result. Binding first marks the message read, which can report an
 * impression and tell the app-level callback. Opening a link can report one click. If the store
 * can't be obtained, the app goes back to login and the activity finishes.
 */
package com.galsario.remote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.messagecenter.MessageCenterViewModel;
import com.galsario.remote.messagecenter.MessageCenterViewModelFactory;
import com.galsario.remote.service.MessageCallback;
import com.galsario.remote.service.MessageStore;
import com.galsario.remote.service.message.Message2;
import com.galsario.remote.utils.PreferenceUtils;

import app.ui.binding.ArticleBinding;

import app.util.UrlUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageDetailFragment extends Fragment implements Observer<Resource<Message2>> {
    public static final String TAG = "MessageDetailFragment";
    private MessageCenterViewModel viewModel;
    private ArticleBinding binding;
    private final Logger logger = LoggerFactory.getLogger("ST-MC");
    /**
     * Times are shown with the device's default locale, in the pattern year-month-day
     * hours:minutes.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Holds the last key requested, from the arguments or from setMessageKey.
     */
    private int messageKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ArticleBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
        // viewModel stays null when onViewCreated returned early because the store lookup failed.
        if (viewModel != null) {
            viewModel.unobserve();
        }
    }

    @Override
    public void onPause() {
        logger.trace("");
        super.onPause();
    }

    @Override
    public void onResume() {
        logger.trace("");
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        RemoteApp host = (RemoteApp) getActivity().getApplicationContext();
        MessageStore msgPersist;
        // A RuntimeException from getMsgPersist is treated as a lost session: relogin with
        // auto-login, then close this screen.
        try {
            msgPersist = host.getMsgPersist();
        } catch (RuntimeException e) {
            logger.error("host getMsgPersist error:\n", e);
            host.startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }
        ViewModelProvider viewModelProvider = new ViewModelProvider(this,
                new MessageCenterViewModelFactory(msgPersist, 2));
        viewModel = viewModelProvider.get(MessageCenterViewModel.class);
        // Observing with the view's lifecycle owner stops updates once the view is destroyed, even
        // if the fragment object lives on.
        viewModel.messageLiveData.observe(getViewLifecycleOwner(), this);
        // The arguments must contain an int under "message". This runs after observe, so the
        // loaded result reaches onChanged.
        messageKey = args.getInt("message");
        viewModel.loadMessage(messageKey);
    }

    private void bindMessage(Message2 message) {
        // Read handling runs before anything is drawn, so the impression report and the callback
        // happen on every successful bind of an unread message.
        markRead(message);

        binding.title.setText(message.getTitle());
        binding.content.setText(message.getContent());

        binding.time.setText(dateFormat.format(new Date(message.getReceiveTime())));

        // All three optional views are hidden first because the same views are bound again when
        // setMessageKey loads another message. Only the parts this message has are shown again.
        binding.textLink.setVisibility(View.GONE);
        binding.buttonLink.setVisibility(View.GONE);
        binding.img.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(message.getImageUrl())) {
            binding.img.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this)
                    .load(message.getImageUrl())
                    .into(binding.img);
        }

        int linkStyle = message.getLinkStyle();
        // The link appears only when both the URL and its text are non-empty. The style then picks
        // a text link (0) or a button (1). Any other style is logged and no link is shown.
        boolean hideLink = TextUtils.isEmpty(message.getLinkUrl()) || TextUtils.isEmpty(message.getLinkText());
        logger.trace("link-style:{}, hideLink:{}", linkStyle, hideLink);
        if (!hideLink) {
            // 0: text link, 1: button link
            switch (linkStyle) {
                case 0: {
                    binding.textLink.setVisibility(View.VISIBLE);
                    binding.textLink.setText(message.getLinkText());
                    binding.textLink.setOnClickListener(v -> openLink(message));
                    break;
                }
                case 1: {
                    binding.buttonLink.setVisibility(View.VISIBLE);
                    binding.buttonLink.setText(message.getLinkText());
                    binding.buttonLink.setOnClickListener(v -> openLink(message));
                    break;
                }
                default: {
                    logger.error("unsupported link style:{}", linkStyle);
                    break;
                }
            }
        }
    }

    /**
     * The URL is parsed by UrlUtils. Any exception leaves url null and shows an "Invalid url"
     * toast instead of starting a viewer.
     */
    private void openLink(Message2 message) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        URL url = null;
        try {
            url = UrlUtils.toUrl(message.getLinkUrl());
        } catch (Exception e) {
            logger.error("parse url error!", e);
        }
        if (url != null) {
            intent.setData(Uri.parse(url.toString()));
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "Invalid url", Toast.LENGTH_SHORT).show();
        }
        // Click reporting runs whether or not the URL parsed. It happens only for tracking
        // messages not yet marked clicked, and markClicked follows the report.
        if (message.isKibanaTracking() && !message.isClicked()) {
            final String disposableId = PreferenceUtils.toTrackingId(((AppComponent) getActivity().getApplicationContext()).getLoginSession().getAccount());
            viewModel.reportClick(message, disposableId, 0);
            viewModel.markClicked(message);
        }
    }

    @Override
    public void onChanged(Resource<Message2> msgResource) {
        // Loading and error states are ignored, so the view keeps whatever it showed before.
        if (msgResource.status == Resource.Status.SUCCESS) {
            Message2 message = msgResource.data;
            if (message != null) {
                bindMessage(message);
            }
        }
    }

    /**
     * Uses viewModel, so it works only after onViewCreated has created it.
     */
    public void setMessageKey(int key) {
        messageKey = key;
        viewModel.loadMessage(key);
    }

    private void markRead(Message2 message) {
        // Impressions are reported only for tracking messages that are still unread.
        if (message.isKibanaTracking() && !message.isRead()) {
            final String disposableId = PreferenceUtils.toTrackingId(((AppComponent) getActivity().getApplicationContext()).getLoginSession().getAccount());
            viewModel.reportImpression(message, disposableId, 0);
        }
        if (!message.isRead()) {
            // The read flag is set on the object before the callback runs, so listeners get the
            // updated state. The viewModel then stores it.
            message.setRead(true);

            if (null != getActivity()) {
                RemoteApp host = (RemoteApp) getActivity().getApplicationContext();
                if (null != host) {
                    MessageCallback callback = host.getMessageCenterHolder();
                    if (null != callback) {
                        callback.onUpdated(Arrays.asList(new Message2[]{message}));
                    }
                }
            }

            viewModel.markAsRead(message);
        }
    }
}
