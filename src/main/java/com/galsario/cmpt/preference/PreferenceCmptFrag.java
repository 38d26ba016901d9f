/*
 * Shows a preference screen whose background list preference starts from the application's
 * settings object and sends each new choice to the bound client service as a background timeout
 * option. The choice is parsed as an integer before it is sent. The service is bound in onStart
 * and unbound in onStop. The inner listener stores the service when it is bound and clears it when
 * unbinding starts or finishes, so a change made while unbound is only logged and never sent. Back
 * presses pop the navigation back stack while the view exists.
 */
package com.galsario.cmpt.preference;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.resources4.Res;
import com.galsario.cmpt.CmptComponent;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceCmptFrag extends PreferenceFragmentCompat {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    public static final String CMPT_PREFERENCE_KEY = "CMPT_PREFERENCE_SETTING";

    /**
     * Null whenever the service is not bound; only ServiceListener sets or clears it.
     */
    private ClientServiceApi clientService;
    private CmptRunSettings cmptSettings;
    private final ServiceListener serviceListener = new ServiceListener();

    /**
     * Arguments are attached only when non-null; otherwise the fragment keeps no arguments.
     */
    public static PreferenceCmptFrag newInstance(@Nullable Bundle cmptArgs) {
        PreferenceCmptFrag fragment = new PreferenceCmptFrag();
        if (cmptArgs != null) {
            fragment.setArguments(cmptArgs);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must implement CmptComponent, or this cast throws
        // ClassCastException.
        cmptSettings = ((CmptComponent) requireContext().getApplicationContext()).getChatPreference();
        // super.onCreate has already run onCreatePreferences, so the screen is inflated at this
        // point; if the key is absent the lookup gives null and no listener is attached.
        WidgetListPreference widgetListPreference = (WidgetListPreference) getPreferenceScreen().findPreference(CmptRunSettings.BACKGROUND_KEY);
        if (widgetListPreference != null) {
            // Starts the list at the value held by the settings object, before the change listener
            // exists.
            widgetListPreference.setValue(cmptSettings.getRunBackground());
            widgetListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LOG.trace("key:{} value:{}", preference.getKey(), newValue);
                    if (clientService != null) {
                        try {
                            // List entry values arrive as strings, e.g. "5" becomes 5; a
                            // non-numeric or non-string value throws, and the catch below logs it.
                            int value = Integer.parseInt((String) newValue);
                            clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT_CMPT, value);
                        } catch (Exception e) {
                            LOG.error("ParseInt background off-session chat timeout exception:\n", e);
                        }
                    }
                    // Returns true even when no service is bound or parsing failed, so the
                    // preference still takes the new value.
                    return true;
                }
            });
        }

        // getActivity is cast without a null check, so the fragment must be attached to an
        // AppCompatActivity here.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(Res.Style.cmpt_title);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(app.resources4.Res.Xml.cmpt_preferences, rootKey);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding here and unbinding in onStop keeps the service connection paired across these two
        // callbacks.
        serviceListener.bind(requireContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // An IllegalArgumentException from unbinding is logged rather than allowed to escape
        // onStop.
        try {
            serviceListener.unbind(requireContext());
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        LOG.trace("");
        super.onViewCreated(view, savedInstanceState);
        // Registered against the view lifecycle owner, so the callback is removed when the view is
        // destroyed and is not stacked up when the view is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Navigation.findNavController(requireView()).popBackStack();
            }

        });
    }

    /**
     * Receives binding events and mirrors the current service into the outer field.
     */
    private class ServiceListener extends ClientServiceProxy {
        @Override
        public void onBound(ClientServiceApi clientService) {
            LOG.trace("");
            PreferenceCmptFrag.this.clientService = clientService;
        }

        @Override
        public void onUnbound(ClientServiceApi clientService) {
            PreferenceCmptFrag.this.clientService = null;
        }

        /**
         * Cleared as soon as unbinding begins, so the change listener stops calling a service that
         * is going away.
         */
        @Override
        public void onUnbinding(ClientServiceApi clientService) {
            PreferenceCmptFrag.this.clientService = null;
        }
    }
}
