/*
 * QUIC settings screen. After the session check, it points the PreferenceManager at the account's
 * UserPrefs file in private mode. It then sets up two switches, each read from that account's
 * SharedPreferences. The first is gated by hasSupportPermission(52), the second by the quic flag
 * of the policy's feature control; if either check throws, that switch is hidden. The policy
 * switch's summary embeds a link that opens a URL formatted with the device language.
 */
package com.galsario.remote.preference;

import android.content.Context;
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

import com.galsario.remote.AccountItem;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.ResourceIds;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.FeatureControl;
import com.galsario.remote.utils.LocaleUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentQuic extends PreferenceFragmentCompat {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    public static final String FRAGMENT_TAG = "FragmentQuic";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");

        // check session
        AccountItem userAccount = ((RemoteApp) getActivity().getApplication()).getAccountProvider().getAccount();
        // With no account, the app logs out with LOGOUT_AND_AUTO_LOGIN and finishes. The return
        // skips both switches.
        if (userAccount == null) {
            ((RemoteApp) getActivity().getApplicationContext()).logout(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        final UserPrefs preferenceSettings = new UserPrefs(getActivity().getApplicationContext(), userAccount);
        final PreferenceManager pcs = getPreferenceManager();
        // The file name and mode come from the account's UserPrefs and are set after
        // super.onCreate has already inflated the screen.
        pcs.setSharedPreferencesName(preferenceSettings.getPrefsName());
        pcs.setSharedPreferencesMode(Context.MODE_PRIVATE);

        SwitchPreference preferenceQuic;
        final FeatureManager mFeatureSet = FeatureViewModel.getInstance().getFeatureSet();

        preferenceQuic = (SwitchPreference) getPreferenceScreen().findPreference(getString(ResourceIds.string.pref_key_quic));
        if (null != preferenceQuic) {
            boolean canUse = false;
            // Any exception leaves canUse false, which hides the switch.
            try {
                canUse = mFeatureSet.hasSupportPermission(52);
            } catch (Exception e) {
            }
            preferenceQuic.setVisible(canUse);
            if (canUse) {
                // Read only when the switch is shown, with false as the default.
                preferenceQuic.setChecked(preferenceSettings.getSharedPreferences().getBoolean(getString(ResourceIds.string.pref_key_quic), false));
            }
        }

        preferenceQuic = (SwitchPreference) getPreferenceScreen().findPreference(getString(ResourceIds.string.pref_key_quic_policy));
        if (null != preferenceQuic) {
            boolean canUse = false;
            try {
                // Any exception on the policy chain, such as a null policy or feature control,
                // leaves canUse false and hides the switch.
                canUse = (PolicyManager.getInstance().getPolicy().getFeatureControl().quic);
            } catch (Exception e) {
            }
            preferenceQuic.setVisible(canUse);

            if (canUse) {
                // The policy is fetched a second time here.
                FeatureControl policyInfo = PolicyManager.getInstance().getPolicy().getFeatureControl();
                // The stored value defaults to the policy's quicFor(false), or false when there is no
                // policy's feature control.
                preferenceQuic.setChecked(preferenceSettings.getSharedPreferences().getBoolean(getString(ResourceIds.string.pref_key_quic_policy), policyInfo != null ? policyInfo.quicFor(false) : false));
                // The link text is inserted into the summary format, then found again to place the
                // span.
                final String clickableWord = getString(ResourceIds.string.quic_policy_link_text);
                final String fullText = getString(ResourceIds.string.quic_policy_summary, clickableWord);
                final SpannableString ss1 = new SpannableString(fullText);
                // indexOf finds the first occurrence. Example: link text "here" in "Learn more
                // here" gives start 11 and end 15. On -1 the summary is shown without a link.
                final int startIndex = fullText.indexOf(clickableWord);
                if (startIndex >= 0) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            // The language is resolved when the link is clicked, not when the
                            // screen is built.
                            final String language = LocaleUtils.getLanguage(Locale.getDefault());
                            final String url =
                                    String.format(Locale.US, getString(ResourceIds.string.quic_policy_url_format), language);

                            try {
                                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                webIntent.setData(Uri.parse(url));
                                // Any exception from startActivity, for example
                                // ActivityNotFoundException when no app handles the URL, is
                                // swallowed, so a click can silently do nothing.
                                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(webIntent);
                            } catch (Exception e) {
                            }
                        }
                    };

                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at
                    // its edges.
                    ss1.setSpan(clickableSpan, startIndex, startIndex + clickableWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Set even when no span was added.
                preferenceQuic.setSummary(ss1);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(ResourceIds.xml.preference_quic, s);
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(ResourceIds.string.title_quic);
        }
    }
}
