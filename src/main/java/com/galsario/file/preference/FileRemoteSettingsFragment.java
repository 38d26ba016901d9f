/*
 * Settings screen shown under an action-mode title bar that loads the file settings XML and
 * forwards changes of the background timeout list to the bound client service. onCreate starts the
 * action mode, reads the file settings from the application object and wires the timeout listener.
 * onStart and onStop bind and unbind RemoteServiceCallback, which keeps clientService set only
 * while the service is bound. When the action mode is destroyed, FileActionModeCallback reports to
 * the target fragment and pops this fragment off the back stack.
 */
package com.galsario.file.preference;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.file.FileAppComponent;
import com.galsario.remote.AppComponent;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileRemoteSettingsFragment extends PreferenceFragmentCompat {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    public static final String SETTING_TAG = "SETTING";
    /**
     * Request code handed to the target fragment's onActivityResult, with RESULT_OK and no data,
     * when the action mode is destroyed.
     */
    public static final int REQUEST_CODE_ACTION_MODE = 100;
    private FileSettings fileSettings;

    private final RemoteServiceCallback serviceCallback = new RemoteServiceCallback();
    /**
     * Set by RemoteServiceCallback on binding and cleared on unbinding or unbound, so it is null
     * whenever no service can take options.
     */
    private ClientServiceApi clientService;
    /**
     * Receives the mode passed to FileActionModeCallback.onCreateActionMode.
     */
    private ActionMode actionMode;

    public static FileRemoteSettingsFragment newInstance() {
        return new FileRemoteSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback holds this fragment only weakly; destroying the action mode it starts later
        // pops this fragment.
        FileActionModeCallback callback = new FileActionModeCallback(this);
        ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
        // The cast requires the application object to implement FileAppComponent; the settings it
        // returns seed the timeout list below.
        this.fileSettings = ((FileAppComponent) getContext().getApplicationContext()).getPreferenceSettings();
        // This check runs after the action mode has started. With no account item, the activity is
        // finished and the rest of creation is skipped.
        if (((AppComponent) requireContext().getApplicationContext()).getSettings() == null) {
            LOG.warn("accountItem is null, activity should finish");
            getActivity().finish();
            return;
        }
        // super.onCreate has already run onCreatePreferences, so the preference tree from the XML
        // exists; an absent key gives null and the listener setup is skipped.
        WidgetListPreference backgroundThreshold = (WidgetListPreference) findPreference(FileSettings.RUN_BACKGROUND_FILE_KEY);
        if (backgroundThreshold != null) {
            backgroundThreshold.setValue(fileSettings.getBackgroundTimeout());
            backgroundThreshold.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LOG.trace("key:{} value:{}", preference.getKey(), newValue);
                    if (clientService != null) {
                        try {
                            // List values arrive as strings, e.g. "30" parses to 30; a non-numeric
                            // value throws NumberFormatException, which is logged and no option is
                            // sent.
                            int timeout = Integer.parseInt((String) newValue);
                            clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT_FILE, timeout);
                        } catch (Exception exp) {
                            LOG.error("ParseInt background filetransfer timeout exception:\n", exp);
                        }
                    }
                    // Returning true lets the preference keep the new value even when no service
                    // is bound or parsing failed.
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(fileresources.R.xml.file_settings, rootKey);
    }

    @Override
    public void onStart() {
        super.onStart();
        // clientService stays null until onBound arrives, so timeout changes made before then are
        // saved but not forwarded.
        serviceCallback.bind(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // An IllegalArgumentException raised while unbinding is logged so onStop still
            // completes.
            serviceCallback.unbind(getContext());
        } catch (IllegalArgumentException e) {
            LOG.warn("Exception:\n", e);
        }
    }

    /**
     * Mirrors the connection state into clientService, which the timeout listener checks before
     * each call.
     */
    private class RemoteServiceCallback extends ClientServiceProxy {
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

    /**
     * Static with a WeakReference so the action mode holds no strong reference to the fragment;
     * once the fragment is collected, the callbacks skip their fragment work.
     */
    private static class FileActionModeCallback implements ActionMode.Callback {
        private final WeakReference<FileRemoteSettingsFragment> fragmentRef;

        public FileActionModeCallback(FileRemoteSettingsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            FileRemoteSettingsFragment remoteFileSettingsFragment = fragmentRef.get();
            if (remoteFileSettingsFragment != null) {
                remoteFileSettingsFragment.actionMode = mode;
                mode.setTitle(remoteresources.R.string.settings_title);
            }
            // Returning true lets the action mode be created even when the fragment is already
            // gone.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False: the menu is never changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // No menu item clicks are handled here.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            FileRemoteSettingsFragment remoteFileSettingsFragment = fragmentRef.get();
            if (remoteFileSettingsFragment != null) {
                try {
                    // The target fragment is notified before the pop; an exception from either
                    // step is logged instead of propagating.
                    if (remoteFileSettingsFragment.getTargetFragment() != null) {
                        remoteFileSettingsFragment.getTargetFragment().onActivityResult(REQUEST_CODE_ACTION_MODE, Activity.RESULT_OK, null);
                    }
                    remoteFileSettingsFragment.getParentFragmentManager().popBackStack();
                } catch (Exception exp) {
                    LOG.error("onDestroyActionMode remove fragment exception:\n", exp);
                }
            }
        }
    }
}
