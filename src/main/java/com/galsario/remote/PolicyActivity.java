/*
 * Shows either the privacy policy or the terms of service in a web view fragment below a toolbar.
 * start packs a type and an address into the launch intent. onCreate reads the type from that
 * intent, picks the matching URL and title resources, and passes the UI mode type. It adds the
 * fragment only if one with the same tag is not already present.
 */
package com.galsario.remote;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.galsario.remote.preference.FragmentPrefsWebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyActivity extends BaseActivity implements ServiceMarker {
    private static final String TYPE_KEY = "type";
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private static final String ADDRESS_KEY = "address";

    /**
     * The tag check keeps a fragment that was restored after recreation instead of adding a second
     * one. Any exception from building or committing the fragment is ignored, which leaves the
     * container empty.
     */
    private void showWebView(final @NonNull FragmentPrefsWebView.Args args) {
        final Object prev = getSupportFragmentManager().findFragmentByTag("FragmentPrefsWebView");
        if (prev == null) {
            try {
                FragmentPrefsWebView prefsWebView = args.newFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(AppResources.Id.fragmentContainer, prefsWebView, "FragmentPrefsWebView")
                        .commit();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Type 1 selects the privacy policy, and any other value the terms of service, as the consent dialogs pass them.
     */
    public static void start(Context context, int type, String address) {
        Intent intent = new Intent(context, PolicyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, type);
        bundle.putString(ADDRESS_KEY, address);
        intent.putExtras(bundle);
        // Both catch branches only log, so a failed launch never reaches the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("start PolicyActivity error:\n", e);
        } catch (Exception e) {
            logger.error("start PolicyActivity error:\n", e);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activityPolicy);

        final Toolbar toolbar = findViewById(AppResources.Id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        // Without extras no fragment is added, and the activity shows only its toolbar.
        if (bundle != null) {
            // A missing type reads as 0, which selects the terms of service.
            final int type = bundle.getInt(TYPE_KEY, 0);
            final String url = getString(type == 1 ? AppResources.StringIds.privacyPolicyUrl : AppResources.StringIds.termsOfServiceUrl);

            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            // getCurrentModeType returns a UI mode type constant, and setMode receives that value.
            final int nightModeType = uiModeManager.getCurrentModeType();

            showWebView(new FragmentPrefsWebView.Args()
                    .setDisableSslHandler(false)
                    .setTitleRes(type == 1 ? AppResources.StringIds.privacyPolicyTitle : AppResources.StringIds.termsOfServiceTitle)
                    .setUrl(url)
                    .setTrustCertificates(false)
                    .setMode(nightModeType)
                    .setHideActionBar(true));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int i = item.getItemId();
        // Routes the toolbar's home button through the back dispatcher, so it behaves like system
        // back.
        if (i == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
