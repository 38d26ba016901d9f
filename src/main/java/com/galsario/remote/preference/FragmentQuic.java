package com.galsario.remote.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.galsario.remote.LogoutReason;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.UserAccount;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.policy.PolicyFeature;
import com.galsario.remote.policy.PolicyManager;
import com.galsario.remote.service.RemoteServiceManager;
import com.galsario.remote.service.policy.PolicyInfo;
import com.galsario.remote.utils.LocaleUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentQuic extends PreferenceFragmentCompat {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "FragmentQuic";

    @Override
    public void E1(Bundle savedInstanceState) {
        super.E1(savedInstanceState);
        LOG.trace("");

        // check session
        UserAccount userAccount = ((RemoteApp) j0().getApplication()).getAccountProvider().getAccount();
        // With no account the app logs out with auto-login, finishes the host and configures no
        // preferences.
        if (userAccount == null) {
            ((RemoteApp) j0().getApplicationContext()).logout(LogoutReason.LOGOUT_AND_AUTO_LOGIN);
            j0().finish();
            return;
        }

        final PreferenceSettings preferenceSettings = new PreferenceSettings(j0().getApplicationContext(), userAccount);
        final PreferenceManager pcs = B3();
        pcs.E(preferenceSettings.getSharedPreferencesName());
        pcs.D(0);

        SwitchPreference preferenceQuic;
        final FeatureSet mFeatureSet = FeatureManager.getInstance().getFeatureSet();

        preferenceQuic = (SwitchPreference) C3().findPreference(getString(ResourceIds.string.pref_key_quic));
        if (null != preferenceQuic) {
            // canUse stays false when the feature check throws.
            boolean canUse = false;
            try {
                canUse = mFeatureSet.isFeatureEnabled(52);
            } catch (Exception e) {
            }
            preferenceQuic.o1(canUse);
            // The stored QUIC value is read only when canUse is true, and the getter is given
            // false.
            if (canUse) {
                preferenceQuic.A1(preferenceSettings.getQuicEnabled(false));
            }
        }

        preferenceQuic = (SwitchPreference) C3().findPreference(getString(ResourceIds.string.pref_key_quic_policy));
        if (null != preferenceQuic) {
            boolean canUse = false;
            try {
                // A null anywhere in this chain throws into the catch and leaves canUse false.
                canUse = (PolicyManager.getPolicy(PolicyFeature.class).getSetting().isEnabled());
            } catch (Exception e) {
            }
            preferenceQuic.o1(canUse);

            if (canUse) {
                PolicyInfo policyInfo = RemoteServiceManager.getInstance().getPolicyInfo();
                // The getter is given the connection policy's isEnabled(false), or false when
                // there is no policy info or no connection policy.
                preferenceQuic.A1(preferenceSettings.getQuicPolicyEnabled(policyInfo != null && policyInfo.getConnectionPolicy() != null ? policyInfo.getConnectionPolicy().isEnabled(false) : false));
                final String clickableWord = getString(ResourceIds.string.quic_policy_link_text);
                final String fullText = getString(ResourceIds.string.quic_policy_summary, clickableWord);
                final SpannableString ss1 = new SpannableString(fullText);
                // indexOf returns -1 when the formatted summary does not contain the link word;
                // then the summary is set with no link.
                final int startIndex = fullText.indexOf(clickableWord);
                if (startIndex >= 0) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            final String language = LocaleUtils.getLanguage(Locale.getDefault());
                            // Locale.US keeps the number formatting fixed, while the language
                            // inserted into the URL follows the device's default locale.
                            final String url =
                                    String.format(Locale.US, getString(ResourceIds.string.quic_policy_url_format), language);

                            try {
                                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                webIntent.setData(Uri.parse(url));
                                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(webIntent);
                            } catch (Exception e) {
                            }
                        }
                    };

                    // The span covers only the link word, e.g. startIndex 20 with a 4-character
                    // word covers characters 20 to 23. EXCLUSIVE_EXCLUSIVE keeps text typed at
                    // either edge out of the link.
                    ss1.setSpan(clickableSpan, startIndex, startIndex + clickableWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                preferenceQuic.i1(ss1);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(ResourceIds.xml.preference_quic, s);
    }

    @Override
    public void b2() {
        super.b2();
        LOG.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) j0()).f1();
        if (actionBar != null) {
            actionBar.setTitle(ResourceIds.string.title_quic);
        }
    }
}
