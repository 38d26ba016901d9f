/*
 * Settings screen for one chat conversation, inflated from the chat_preferences XML. It shows the
 * stored background-running value and forwards each change, parsed as an integer timeout, to the
 * client service. It also offers a clear-history action behind a confirmation dialog. The service
 * is bound in onResume and unbound in onPause. clientService is set only from onBound until an
 * unbind callback clears it, so changes made while no service is bound are accepted but not
 * forwarded.
 */
package com.galsario.chat.preference;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.chat.ChatComponent;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;

import java.io.Serializable;

import commonres.R;
import chat.HistoryManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceChatFrag extends PreferenceFragmentCompat {
    /**
     * The "ST-Remote" tag is shared with other remote components, so log output from this screen
     * appears under that name.
     */
    private static final Logger log = LoggerFactory.getLogger("ST-Remote");

    /**
     * userId and targetId are copied from the arguments in onCreate and stay null when the
     * fragment has no arguments; clearChatHistory then receives those nulls.
     */
    private String userId;
    private String targetId;

    /**
     * Serializable argument carrier, stored in a Bundle under its own canonical class name as the
     * key, so fromBundle only finds what toBundle wrote.
     */
    public static class ChatFragArgs implements Serializable {
        private final String targetId;
        private final String userId;

        public static PreferenceChatFrag.ChatFragArgs fromBundle(@NonNull Bundle bundle) {
            return (PreferenceChatFrag.ChatFragArgs)bundle.getSerializable(PreferenceChatFrag.ChatFragArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(PreferenceChatFrag.ChatFragArgs.class.getCanonicalName(), this);
        }

        public static class Builder {
            private String targetId;
            private String userId;

            public PreferenceChatFrag.ChatFragArgs build() {
                return new PreferenceChatFrag.ChatFragArgs(this);
            }

            public PreferenceChatFrag.ChatFragArgs.Builder setUserId(String userId) {
                this.userId = userId;
                return this;
            }

            public PreferenceChatFrag.ChatFragArgs.Builder setTargetId(String targetId) {
                this.targetId = targetId;
                return this;
            }
        }

        /**
         * Only userId is required; targetId may stay null.
         */
        private ChatFragArgs(PreferenceChatFrag.ChatFragArgs.Builder builder) {
            this.targetId = builder.targetId;
            this.userId = builder.userId;
            if (this.userId == null) {
                throw new IllegalArgumentException("userId should not be empty");
            }
        }
    }

    public static final String SETTING_TAG = "CHAT_PREFERENCE_SETTING";
    private HistoryManager chatHistory;
    private ChatPreferences chatPreferences;
    private ClientServiceApi clientService;

    public PreferenceChatFrag() {
    }

    /**
     * The arguments go into a Bundle through setArguments, so the framework can restore them if it
     * recreates the fragment, and onCreate reads them back.
     */
    public static PreferenceChatFrag newInstance(@NonNull PreferenceChatFrag.ChatFragArgs args) {
        PreferenceChatFrag frag = new PreferenceChatFrag();
        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: PreferenceFragmentCompat calls onCreatePreferences during
        // super.onCreate, which inflates the screen that the findPreference calls below search.
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            PreferenceChatFrag.ChatFragArgs chatFragArgs = PreferenceChatFrag.ChatFragArgs.fromBundle(args);
            this.userId = chatFragArgs.userId;
            this.targetId = chatFragArgs.targetId;
        }

        // The application object must implement ChatComponent, otherwise this cast throws
        // ClassCastException.
        final ChatComponent chatApp = (ChatComponent) requireContext().getApplicationContext();
        chatPreferences = chatApp.getPreferences();

        // This literal has the same value as ChatPreferences.RUN_BACKGROUND_KEY, so the widget
        // shown is the one backed by that setting.
        WidgetListPreference listRunBackground = (WidgetListPreference) getPreferenceScreen().findPreference("SP_KEY_RUN_BACKGROUND_CHAT");
        if (listRunBackground != null) {
            // set value for preference
            listRunBackground.setValue(chatPreferences.getChatRunBackground());

            // pass the new background timeout to the bound service
            listRunBackground.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    log.trace("key:{} value:{}", preference.getKey(), newValue);
                    // Null before onBound and after onPause; the change is then not sent to the
                    // service, but true is still returned below.
                    if (clientService != null) {
                        try {
                            // For example, "30" becomes 30 and is sent as
                            // OPT_BACKGROUND_TIMEOUT_CHAT. A non-numeric entry value makes
                            // parseInt throw; the exception is caught and logged, and the service
                            // is left unchanged.
                            int value = Integer.parseInt((String)newValue);
                            clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT_CHAT, value);
                        } catch (Exception e) {
                            log.error("ParseInt background off-session chat timeout exception:\n", e);
                        }
                    }
                    // Returning true lets the preference framework accept and keep the new value
                    // even when it was not forwarded.
                    return true;
                }
            });
        }


        // Clear chat history
        Preference clearchat = getPreferenceScreen().findPreference(getString(chatres.R.string.clear_history_key));
        // The click only opens the confirmation dialog; the history is cleared later by
        // clearDialogListener.
        clearchat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showClearDialog();
                return true;
            }
        });

        // Wraps the application's history store; clearChatHistory goes through this wrapper.
        chatHistory = new HistoryManager(chatApp.getChatHistory());

        // The cast requires an AppCompatActivity host. The title is set again in onResume so it is
        // restored when the screen returns from the back stack.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.chat_settings_title);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(chatres.R.xml.chat_preferences, rootKey);
    }

    /**
     * Clears the history between the given user and target; called only from the dialog's positive
     * button.
     */
    void clearChatHistory(String userId, String targetId) {
        chatHistory.clearHistory(userId, targetId);
    }

    /**
     * One callback instance per fragment, so the same object is bound in onResume and unbound in
     * onPause.
     */
    private final ServiceCallback serviceCallback = new ServiceCallback();

    /**
     * Tracks the bound service so the preference listener can reach it.
     */
    private class ServiceCallback extends ClientServiceProxy {
        @Override
        public void onBound(ClientServiceApi binder) {
            log.trace("");
            clientService = binder;
        }

        @Override
        public void onUnbound(ClientServiceApi binder) {
            // Both unbind callbacks clear the reference, so later preference changes stop reaching
            // a service that is going away.
            clientService = null;
        }

        @Override
        public void onUnbinding(ClientServiceApi binder) {
            clientService = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        serviceCallback.bind(requireContext());

        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.chat_settings_title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A failing unbind raises IllegalArgumentException; it is caught and logged so onPause
        // still completes.
        try {
            serviceCallback.unbind(requireContext());
        } catch (IllegalArgumentException e) {
            log.warn("Exception:\n", e);
        }
    }

    /**
     * Used both to skip a second dialog and as the tag the dialog is shown under.
     */
    private final String clearDialogTag = "ClearChatHistoryDialogTagTag";
    private void showClearDialog() {
        // Returns early when a dialog with this tag already exists, so repeated taps do not stack
        // two confirmations.
        if (getParentFragmentManager().findFragmentByTag(clearDialogTag) != null) {
            return;
        }
        // The dialog cannot be cancelled by back or an outside touch. Only the buttons close it,
        // and the negative button has no listener, so it just dismisses.
        DialogFragment dialog = new CommonDialog.Builder()
                .setTitle(getString(chatres.R.string.clear_history_title))
                .setMessage(getString(chatres.R.string.clear_history_message))
                .setPositiveButton(getString(R.string.button_confirm), clearDialogListener)
                .setNegativeButton(getString(R.string.button_cancel), null)
                .setCancelable(false)
                .create();
        showDialogFragment(dialog, clearDialogTag);
    }

    /**
     * Clears with the userId and targetId captured in onCreate.
     */
    private final DialogInterface.OnClickListener clearDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clearChatHistory(userId, targetId);
        }
    };

    /**
     * Checks the tag again and catches anything show throws, such as an error after the fragment
     * state has been saved, logging it instead of crashing.
     */
    private void showDialogFragment(DialogFragment dialog, String tag) {
        FragmentManager fm = getParentFragmentManager();

        DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
        if (f == null) {
            try {
                dialog.show(fm, tag);
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        log.trace("");
        super.onViewCreated(view, savedInstanceState);
        // The callback is tied to the view lifecycle, so it is removed when the view is destroyed.
        // While active, it pops the navigation back stack instead of using the activity's default
        // back handling.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                var navController = Navigation.findNavController(requireView());
                navController.popBackStack();
            }
        });
    }
}
