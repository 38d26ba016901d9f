/*
 * Console-style screen for one session with one server, with the server, session key and user
 * taken from SessionArgs. On resume it binds the client service and registers sessionCallback.
 * Session events, connection data and ConnectorViewModel status are turned into Handler messages,
 * and handleMessage applies them to the input field, the send button and the CommandListAdapter.
 * Data that arrives before the session is ready is held in pendingMessage and shown once input is
 * enabled. Typed text goes through sendMessage to the session found by sessionId.
 */
package com.galsario.cmpt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.proxy.ViewModelFactory;
import app.ui.binding3.SearchPanelBinding;
import ui.commands.CommandListAdapter;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.session.builder.MessageListener;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.connector.mvvm.model.ConnectResource;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cmptres.R;

public class MainFragmentCMD extends Fragment implements Handler.Callback {
    public static final String TAG = "MainFragmentCMD";

    private final Logger log = LoggerFactory.getLogger("ST-CMD");
    /**
     * 24-hour pattern: a message at 2:05 pm is stamped "14:05".
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Handler codes. STARTED means connecting, RUNNING means connected, STOPPED carries a
     * SessionEof, RESUMED carries incoming CmptMessage data, and MESSAGE re-enables input after a
     * resume.
     */
    private final static int MSG_SESSION_STARTED = 1;
    private final static int MSG_STATUS_RUNNING = 2;
    private final static int MSG_SESSION_STOPPED = 3;
    private final static int MSG_SESSION_RESUMED = 4;
    private final static int MSG_MESSAGE = 5;

    /**
     * With no Looper given, the Handler uses the looper of the thread that constructs the
     * fragment, and handleMessage runs there.
     */
    private final Handler handler = new Handler(this);

    private SearchPanelBinding binding;

    private ConnectorViewModel sessionViewModel;

    /**
     * Session user id
     */
    private String userId;

    /**
     * Session key for target server
     */
    private String sessionKey;

    /**
     * Target server info
     */
    private ServerBean serverBean;

    /**
     * Current session id
     */
    private long sessionId;

    /**
     * Adapter for recycler view layout help
     */
    private CommandListAdapter adapter;

    /**
     * Session is launched completely and ready to use by end user
     */
    private boolean sessionReady;

    /**
     * Message that we get before session is ready.
     * Will be used when session is ready.
     */
    private String pendingMessage;

    /**
     * Requires serverBean, sessionOption and userId; sessionKey may be null. onCreate reads every
     * field except sessionOption.
     */
    public static class SessionArgs implements Serializable {
        @NonNull
        private final com.galsario.remote.bean.ServerBean serverBean;

        @NonNull
        private final SessionConfig sessionOption;

        private final String sessionKey;

        private final String userId;

        /**
         * Plain lookup and cast under the canonical class name; a bundle without that key yields
         * null.
         */
        public static MainFragmentCMD.SessionArgs fromBundle(@NonNull Bundle bundle) throws IllegalArgumentException {
            return (MainFragmentCMD.SessionArgs)bundle.getSerializable(MainFragmentCMD.SessionArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(MainFragmentCMD.SessionArgs.class.getCanonicalName(), this);
        }

        private SessionArgs(MainFragmentCMD.SessionArgs.Builder builder) throws IllegalArgumentException {
            this.serverBean = builder.serverBean;
            this.sessionOption = builder.sessionOption;
            this.sessionKey = builder.sessionKey;
            this.userId = builder.userId;
            // The checks run in order, so only the first missing value is reported.
            if (this.serverBean == null) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            } else if (this.sessionOption == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            } else if (this.userId == null) {
                throw new IllegalArgumentException("userId should not be empty");
            }
        }

        public static class Builder {
            private ServerBean serverBean;
            private SessionConfig sessionOption;
            private String sessionKey;
            private String userId;

            public com.galsario.cmpt.MainFragmentCMD.SessionArgs build() throws IllegalArgumentException {
                return new MainFragmentCMD.SessionArgs(this);
            }

            public MainFragmentCMD.SessionArgs.Builder setSessionOption(SessionConfig sessionOption) {
                this.sessionOption = sessionOption;
                return this;
            }

            public MainFragmentCMD.SessionArgs.Builder setServerBean(ServerBean serverBean) {
                this.serverBean = serverBean;
                return this;
            }

            public MainFragmentCMD.SessionArgs.Builder setUserId(String userId) {
                this.userId = userId;
                return this;
            }

            public MainFragmentCMD.SessionArgs.Builder setSessionKey(String key) {
                this.sessionKey = key;
                return this;
            }
        }
    }

    /**
     * The bundle must already hold a SessionArgs written by toBundle, because onCreate reads it
     * with fromBundle.
     */
    public static Fragment newInstanceFromBundle(@NonNull Bundle bundle) {
        var frag = new MainFragmentCMD();
        frag.setArguments(bundle);
        return frag;
    }

    public static Fragment newInstance(@NonNull MainFragmentCMD.SessionArgs args) {
        var frag = new MainFragmentCMD();
        var bundle = new Bundle();
        args.toBundle(bundle);
        frag.setArguments(bundle);
        return frag;
    }

    private String currentTime() {
        return timeFormat.format(new Date());
    }

    /**
     * Looks up the session by the current sessionId, which is 0 before the first matching event
     * and after a stop. Text is delivered only if the session implements MessageListener;
     * otherwise it is dropped without a log.
     */
    private void sendMessage(String message) {
        var session = serviceCallback.getSession(sessionId);
        if (session == null) {
            log.warn("session is null");
            return;
        }

        if (session instanceof MessageListener) {
            ((MessageListener)session).onMessage(sessionId, message);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");

        // Without arguments, serverBean stays null and onResume leaves the title unchanged.
        var args = getArguments();
        if (args != null) {
            var sessionArgs = SessionArgs.fromBundle(args);

            this.userId = sessionArgs.userId;
            this.sessionKey = sessionArgs.sessionKey;
            this.serverBean = sessionArgs.serverBean;
        }
    }

    /**
     * Returning false from onMenuItemSelected leaves item handling to other menu providers.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            return false;
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            menuInflater.inflate(R.menu.cmd_menu, menu);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        log.trace("");

        binding = SearchPanelBinding.inflateWithParent(inflater, container, false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new CommandListAdapter(getContext());

        // Scrolls to the item before the reported position: position 5 scrolls to index 4.
        adapter.setListener(position -> binding.recyclerView.scrollToPosition(position - 1));
        binding.recyclerView.setAdapter(adapter);

        // Stays disabled until the text watcher sees non-blank text.
        binding.button.setEnabled(false);
        binding.button.setOnClickListener(view -> {
            var text = binding.editText.getText();

            // Whitespace-only text passes this check, but the watcher keeps the button disabled
            // for it: typing "  " trims to empty.
            if (text.length() == 0) {
                return;
            }

            var message = text.toString();
            // The field is cleared before sending, so the typed text is gone even if sendMessage
            // finds no session.
            binding.editText.setText("");

            sendMessage(message);
        });

        binding.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                var message = s.toString();

                var trimmed = message.trim();
                if (trimmed.isEmpty()) {
                    binding.button.setEnabled(false);
                } else {
                    binding.button.setEnabled(true);
                }
            }
        });

        // Prepare connection monitor
        var viewModelProvider =
            new ViewModelProvider(
				    getActivity(),
				    new ViewModelFactory(getContext()));
        // Scoped to the activity, so this ConnectorViewModel instance is shared with other
        // fragments of the same activity.
        sessionViewModel = viewModelProvider.get(ConnectorViewModel.class);

        var statusData = sessionViewModel.get();
        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed and added again on the next onCreateView.
        statusData.observe(getViewLifecycleOwner(), statusObserver);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.trace("");
    }

    @Override
    public void onStart() {
        log.trace("");
        super.onStart();

        // onStart resumes and onStop pauses the session under the current sessionId, which is
        // still 0 until a matching session event arrives.
        serviceCallback.doSessionResume(sessionId);
    }

    @Override
    public void onStop() {
        log.trace("");
        super.onStop();

        serviceCallback.doSessionPause(sessionId);
    }

    @Override
    public void onResume() {
        super.onResume();

        var actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {

            final String title;
            if (serverBean != null) {
                title = serverBean.getDisplayName();
            } else {
                title = null;
            }

            if (title != null) {
                actionBar.setTitle(title);
            }
        }

        // Binds and starts the cloud side on every resume; onPause unbinds to balance this.
        serviceCallback.bind(getContext());
        serviceCallback.doCloudStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            serviceCallback.unbind(getContext());
        } catch (IllegalArgumentException e) {
            log.warn("Exception:\n", e);
        }

        // Drops every queued UI update, such as a pending stop or data message, so none is applied
        // to the views after pause.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.trace("");

        // Add menu properties
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private final Observer<ConnectResource<ConnectResult>> statusObserver = new Observer<>() {
        @Override
        public void onChanged(ConnectResource<ConnectResult> result) {
            if (result != null) {
                log.trace("status:{}", result.status);
                // Only RUNNING posts a message; other statuses are only logged.
                switch (result.status) {
                    case RUNNING -> {
                        handler.obtainMessage(MSG_SESSION_STARTED).sendToTarget();
                    }
                }
            }
        }
    };

    private final ClientService.ClientEventListener sessionCallback = new EmptyClientServiceStub() {
        @Override
        public void onSessionEventChanged(final long userSessionId, final Session.SessionStatus status, Session session) {
            log.trace("sessionId:{}, mSessionId:{}, sessionStatus:{}", userSessionId, sessionId, status);

            if (session == null) {
                return;
            }

            // Dereferences serverBean, which is set from the arguments in onCreate.
            final boolean isTargetServer = serverBean.isSameServer(session.server);

            // Only sessions whose sessionType equals 4 and whose server matches serverBean are
            // handled; every other event is logged and dropped.
            if (session.sessionType != 4 || !isTargetServer) {
                log.trace("discard unknown sessionId:{}, mSessionId:{}", userSessionId, sessionId);
                return;
            }

            // The id of the matching session is adopted, so sendMessage, onStart and onStop then
            // address it.
            sessionId = userSessionId;

            switch (status) {
                case STATUS_SESSION_START -> {
                    handler.obtainMessage(MSG_STATUS_RUNNING).sendToTarget();
                }
                case STATUS_SESSION_STOP -> {
                    var result = session.getDisconnectReason();
                    handler.obtainMessage(MSG_SESSION_STOPPED, result).sendToTarget();
                }
                case STATUS_SESSION_RESUME -> {
                    // Takes the server object from the resumed session, then posts MSG_MESSAGE to
                    // enable input again without a "connected" line.
                    serverBean = session.server;

                    handler.obtainMessage(MSG_MESSAGE).sendToTarget();
                }
            }
        }

        @Override
        public void onSessionConnectionInfo(Session session, SessionMessage.CmptMessage msgObj) {
            if (session == null) {
                log.warn("session is null");
                return;
            }

            // Every connection-info payload is forwarded; handleMessage decides whether to show it
            // or hold it in pendingMessage.
            handler.obtainMessage(MSG_SESSION_RESUMED, msgObj).sendToTarget();
        }
    };

    private final ClientServiceProxy serviceCallback = new ClientServiceProxy() {
        @Override
        public void onBound(ClientServiceApi api) {
            log.trace("");
            // The listener is registered on each bind and unregistered in both unbind callbacks,
            // which check for a null api first.
            api.registerSessionListener(sessionCallback);
        }

        @Override
        public void onUnbound(ClientServiceApi api) {
            log.trace("");
            if (api != null) {
                api.unregisterSessionListener(sessionCallback);
            }
        }

        @Override
        public void onUnbinding(ClientServiceApi api) {
            log.trace("");
            if (api != null) {
                api.unregisterSessionListener(sessionCallback);
            }
        }
    };

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Runs on the handler's looper and changes the views in response to each session event
        // code.
        switch (msg.what)  {
            case MSG_SESSION_STARTED: {
                // Connecting: input is locked, the send button hidden and the transcript cleared
                // before the "connecting" line is added.
                binding.editText.setEnabled(false);
                binding.button.setVisibility(View.GONE);
                binding.editText.setHint(getString(commonres.R.string.session_connecting_hint));

                adapter.clear();
                adapter.appendHighlight(getString(R.string.cmd_connecting, currentTime()));
                break;
            }
            case MSG_STATUS_RUNNING: {
                // No break: this case continues into MSG_MESSAGE, so a connect both logs the line
                // and enables input.
                adapter.appendHighlight(getString(R.string.cmd_connected, currentTime()));
                // fall through to enable input
            }
            case MSG_MESSAGE: {
                binding.editText.setEnabled(true);
                binding.button.setVisibility(View.VISIBLE);
                binding.editText.setHint(getString(R.string.cmd_input_hint));

                // Append any pending messages
                if (pendingMessage != null) {
                    // Only one pending line is kept; MSG_SESSION_RESUMED overwrites it, so of two
                    // lines received before readiness only the second is shown.
                    adapter.appendLine(pendingMessage);
                    pendingMessage = null;
                }

                // Now we are ready for message
                sessionReady = true;
                if (getActivity() != null) {
                    // Asks the activity to rebuild its options menu now that the session state has
                    // changed.
                    getActivity().invalidateOptionsMenu();
                }

                if (adapter.getItemCount() > 0) {
                    // Scrolls to the last item: with 10 items, position 9.
                    binding.recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }

                break;
            }
            case MSG_SESSION_STOPPED: {
                binding.editText.setEnabled(false);
                binding.button.setVisibility(View.GONE);
                binding.editText.setHint(getString(commonres.R.string.session_ended_hint));

                var sessionResult = (SessionEof)msg.obj;
                if (sessionResult != null) {
                    int reason = sessionResult.reason;
                    // Reasons 1, 2 and 3 add an error line; any other reason, or a missing
                    // SessionEof, adds the ordinary disconnected line.
                    if (reason == 2 || reason == 3 || reason == 1) {
                        adapter.appendError(getString(R.string.cmd_error, currentTime()));
                    } else {
                        adapter.appendHighlight(getString(R.string.cmd_disconnected, currentTime()));
                    }
                } else {
                    adapter.appendHighlight(getString(R.string.cmd_disconnected, currentTime()));
                }

                // After the reset, sendMessage and onStart use id 0, and later data waits in
                // pendingMessage until input is enabled again.
                sessionId = 0;
                sessionReady = false;
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                break;
            }
            case MSG_SESSION_RESUMED: {
                var cmptMessage = (SessionMessage.CmptMessage)msg.obj;

                if (sessionReady) {
                    // When ready, the data is appended at once; otherwise it replaces any earlier
                    // pending line.
                    adapter.appendLine(cmptMessage.cmptData);
                } else {
                    pendingMessage = cmptMessage.cmptData;
                }
                break;
            }
            default: {
                break;
            }
        }
        // Every message, including unknown codes, is reported as handled.
        return true;
    }
}
