/*
 * Settings screen embedded in the file transfer UI that loads the file settings XML and forwards
 * background timeout changes to the bound client service. It shares the activity-scoped
 * FileTransferViewModel, whose refreshing flag is cleared whenever SelectionState queries the
 * fragment. onStart binds FileServiceCallback, which keeps clientService set only while the
 * service is bound, and onStop unbinds it.
 */
package com.galsario.file.preference;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.file.FileAppComponent;
import com.galsario.file.SelectionState;
import com.galsario.file.datalist.FileTransferViewModel;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;

import fileresources.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSettingsFragment extends PreferenceFragmentCompat implements SelectionState {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Setting");

    public static final String SETTING_TAG = "SETTING";
    private FileSettings fileSettings;

    private FileTransferViewModel fileListViewModel;

    private final FileServiceCallback serviceCallback = new FileServiceCallback();
    private ClientServiceApi clientService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity get this same view model
        // instance.
        fileListViewModel = new ViewModelProvider(requireActivity()).get(FileTransferViewModel.class);

        fileSettings = ((FileAppComponent) requireContext().getApplicationContext()).getPreferenceSettings();
        // super.onCreate has already built the preference tree through onCreatePreferences; a
        // missing key yields null and the listener setup is skipped.
        WidgetListPreference backgroundThreshold = (WidgetListPreference) findPreference(FileSettings.RUN_BACKGROUND_FILE_KEY);
        if (backgroundThreshold != null) {
            backgroundThreshold.setValue(fileSettings.getBackgroundTimeout());
            backgroundThreshold.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LOG.trace("key:{} value:{}", preference.getKey(), newValue);
                    if (clientService != null) {
                        try {
                            // A value such as "60" becomes 60 before being sent; a parse failure
                            // is logged and nothing is sent, yet the change is still accepted
                            // below.
                            int timeout = Integer.parseInt((String) newValue);
                            clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT_FILE, timeout);
                        } catch (Exception exp) {
                            LOG.error("ParseInt background filetransfer timeout exception:\n", exp);
                        }
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.file_settings, rootKey);
    }

    @Override
    public boolean isSelectable() {
        fileListViewModel.refreshing.setValue(false);
        return true;
    }

    @Override
    public boolean isSelected() {
        fileListViewModel.refreshing.setValue(false);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        serviceCallback.bind(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // An IllegalArgumentException from unbinding is logged so onStop completes.
            serviceCallback.unbind(getContext());
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * Keeps clientService in step with the connection: set on bound, cleared on unbinding or
     * unbound.
     */
    private class FileServiceCallback extends ClientServiceProxy {
        @Override
        public void onBound(ClientServiceApi api) {
            LOG.trace("");
            clientService = api;
        }

        @Override
        public void onUnbound(ClientServiceApi api) {
            clientService = null;
        }

        @Override
        public void onUnbinding(ClientServiceApi api) {
            clientService = null;
        }
    }
}
