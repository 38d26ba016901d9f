/*
 * Shows a message list in one fragment container and opens a message detail on top of it, either
 * on a showMessageDetail call or when an intent carries a notification link. onCreate builds the
 * toolbar and, on a fresh start only, adds the list and then handles the launch intent;
 * onNewIntent handles later intents the same way. Fragments are found again by their tags, so
 * repeated calls reuse the list and swap the detail.
 */
package com.galsario.remote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.binding.ToolbarContentBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageCenterActivity extends BaseActivity implements ServiceMarker {
    private final Logger LOGGER = LoggerFactory.getLogger("ST-MC");

    public static final String TRUE_STRING = "true";

    public static final String NOTIFICATION_PARAM = "notification";

    public static final String MESSAGE_PARAM = "message";

    private ToolbarContentBinding binding;

    private FragmentManager fragmentManager;

    /**
     * Acts only on a data URI whose notification parameter equals true; for example,
     * notification=true&message=42 opens detail 42. A missing or non-numeric message value makes
     * parseInt throw NumberFormatException, which is caught and logged, leaving the screen as it
     * is.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        LOGGER.trace("uri:{}", uri);

        if (uri == null || !TRUE_STRING.equals(uri.getQueryParameter(NOTIFICATION_PARAM))) {
            return;
        }

        try {
            final String uriStr = uri.getQueryParameter(MESSAGE_PARAM);
            LOGGER.trace("key{}", uriStr);
            final int key = Integer.parseInt(uriStr);
            showMessageDetail(key);
        } catch (Exception e) {
            LOGGER.error("obtain message key error!", e);
        }
    }

    private void showMessageList() {
        // fragmentManager is assigned here, and again in showMessageDetail after recreation.
        // showMessageDetail reads it, which is why handleIntent runs after this line.
        fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("MessageListFragment");
        // Adding only when the tag lookup misses keeps a second list fragment from being stacked.
        if (fragment == null) {
            fragment = new MessageListFragment();
            fragmentManager.beginTransaction().replace(AppResources.Id.fragment_container, fragment,
                    "MessageListFragment").commit();
        }
        handleIntent(getIntent());
    }

    public void showMessageDetail(final int key) {
        fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("MessageDetailFragment");
        // commitNow removes the old detail synchronously, so the replace below and later tag
        // lookups never see two detail fragments.
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitNow();
        }
        fragment = new MessageDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(MESSAGE_PARAM, key);
        fragment.setArguments(bundle);
        // Put on the back stack so that back, or the home button, pops the detail and returns to
        // the list.
        fragmentManager.beginTransaction().replace(AppResources.Id.fragment_container, fragment,
                "MessageDetailFragment")
                .addToBackStack("MessageDetailFragment").commit();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LOGGER.trace("");
        super.onCreate(savedInstanceState);

        binding = ToolbarContentBinding.inflate(getLayoutInflater());
        final View content = binding.getRoot();
        setContentView(content);

        // Setup Toolbar
        setSupportActionBar(binding.toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(AppResources.StringIds.message_center);
        }
        // After recreation the fragment manager restores the fragments itself, so the list is not
        // added again and the launch intent is not handled a second time.
        if (savedInstanceState == null) {
            showMessageList();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        // Home goes through the back dispatcher, so it behaves exactly as the back button does and
        // pops an open detail first.
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
}
