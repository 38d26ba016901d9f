/*
 * Lists the open SSH sessions for one server's group in a bottom-anchored dialog. The user can
 * resume a session, start a new one, or stop one after confirmation. The dialog binds to the
 * client service in onStart and unbinds in onStop; on binding it registers a session listener and
 * loads the list, and the listener removes rows as their sessions stop. Arguments travel in a
 * Serializable holder that newInstance writes into the fragment arguments. onViewCreated reads
 * them back and builds the adapter, so both exist before the binding in onStart fills the list.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.adapters.RecyclerViewAdapters.TitledItemAdapter;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.EmptyClientServiceStub;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SshSession;
import com.galsario.remote.utils.ViewUtil;

import resources.AppResourceIds;
import resources.DesignResourceIds;
import app.ui.binding.SrsListBinding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshSessionListDialog extends DialogFragment implements TitledItemAdapter.ItemListener {
    public static final String TAG = "SSHSessionListDialog";

    SrsListBinding binding;
    TitledItemAdapter adapter;
    private SshSessionSelectListener listener;
    /**
     * Set in onViewCreated from the arguments; updateSessionList and the click handlers read the
     * server from it.
     */
    private SshSessionListArgs args;

    final Logger logger = LoggerFactory.getLogger("ST-SSH");
    /**
     * Used both to show the confirmation and to look it up, which keeps at most one confirmation
     * on screen.
     */
    private final String quitDialogTag = "QuitDialogFragment";

    /**
     * A single proxy that tracks the binding and also provides the session query and the stop call
     * this dialog uses.
     */
    private final ServiceCallbacks serviceCallbacks = new ServiceCallbacks();

    private class ServiceCallbacks extends ClientServiceProxy {

        @Override
        public void onBound(ClientServiceApi service) {
            logger.trace("");
            // Registers for session events before loading the list, so stop events from this point
            // on are applied to the rows being shown.
            service.registerSessionListener(sessionListener);
            updateSessionList();
        }

        @Override
        public void onUnbinding(ClientServiceApi service) {
            logger.trace("");
            // Both unbinding callbacks remove the listener, and each checks for a null service
            // first.
            if (service != null) {
                service.unregisterSessionListener(sessionListener);
            }
        }

        @Override
        public void onUnbound(ClientServiceApi service) {
            logger.trace("");
            if (service != null) {
                service.unregisterSessionListener(sessionListener);
            }
        }
    }

    private final ClientService.ClientEventListener sessionListener = new EmptyClientServiceStub() {
        @Override
        public void onSessionEventChanged(long id, Session.SessionStatus sessionStatus, Session session) {
            super.onSessionEventChanged(id, sessionStatus, session);
            // session type 8: SSH session
            if (session != null && session.sessionType == 8 && sessionStatus == Session.SessionStatus.STATUS_SESSION_STOP) {
                // Rows are keyed by server name, so a stop event finds its row by that key; a null
                // means the row is not listed.
                // The removal is queued on the root view so the adapter is only changed on the
                // UI thread.
                binding.getRoot().post(() -> {
                    Integer pos = adapter.indexOfKey(((SshSession) session).serverName);
                    if (pos != null) {
                        adapter.removeAt(pos);
                        logger.debug("ssh session<{}> was removed!", id);
                    }
                });
            }
        }
    };

    public static class SshSessionListArgs implements Serializable {
        private final ServerInfo server;

        public static SshSessionListArgs fromBundle(@NonNull Bundle bundle) {
            // Reads the holder from the key that writeToBundle uses, which is the class's
            // canonical name. Bundle.getSerializable returns null if that key is absent.
            return (SshSessionListArgs) bundle.getSerializable(SshSessionListArgs.class.getCanonicalName());
        }

        public void writeToBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(SshSessionListArgs.class.getCanonicalName(), this);
        }

        /**
         * Construction only goes through Builder, which passes along the server it was given.
         */
        private SshSessionListArgs(@NonNull Builder builder) {
            this.server = builder.server;
        }

        public static class Builder {
            private ServerInfo server;

            public SshSessionListArgs build() {
                return new SshSessionListArgs(this);
            }

            public Builder setServer(ServerInfo item) {
                this.server = item;
                return this;
            }
        }
    }

    /**
     * Creates the dialog with the args stored in the fragment arguments, which the fragment
     * manager keeps across recreation; onViewCreated reads them back.
     */
    public static SshSessionListDialog newInstance(SshSessionListArgs args) {
        SshSessionListDialog dialog = new SshSessionListDialog();
        Bundle bundle = new Bundle();
        args.writeToBundle(bundle);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Shows a non-cancelable confirmation before a session is stopped. If a dialog with the same
     * tag already exists in the child fragment manager, the call does nothing.
     */
    private void showQuitDialog(final long serviceId) {
        logger.trace("");
        FragmentManager fm = getChildFragmentManager();
        QuitDialog closeDialog = (QuitDialog) fm.findFragmentByTag(quitDialogTag);
        if (closeDialog != null) return;
        new QuitDialog.QuitBuilder()
                .setTitle(getString(AppResourceIds.string.quit_dialog_title))
                .setMessage(getString(AppResourceIds.string.quit_dialog_message))
                .setCancelable(false)
                .setPositiveButton(getString(AppResourceIds.string.quit_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming stops the session through the service proxy and also closes
                        // this list; cancelling only closes the confirmation.
                        serviceCallbacks.doSessionStop(serviceId);
                        dismiss();
                    }
                })
                .setNegativeButton(getString(AppResourceIds.string.quit_dialog_cancel), null)
                .build(QuitDialog.class)
                .show(fm, quitDialogTag);
    }

    /**
     * Fetches the group's sessions of type 8, orders them newest first by start time, and replaces
     * all adapter rows. For start times 100, 300 and 200, the rows come out as 300, 200, 100. Each
     * row shows the terminal text, is keyed by server name and carries the session id. The
     * stop-event lookup relies on the key and the quit action relies on the id.
     */
    private void updateSessionList() {
        String groupName = args.server.getGroupName();
        List<Session> list = serviceCallbacks.getSession(groupName, "", 8);
        Collections.sort(list, new Comparator<Session>() {
            @Override
            public int compare(Session o1, Session o2) {
                // The arguments are swapped so that larger start times sort first.
                return Long.compare(o2.getStartTime(), o1.getStartTime());
            }
        });
        List<TitledItemAdapter.Item> session = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // The cast relies on every session returned for type 8 being an SshSession.
            SshSession item = (SshSession) list.get(i);
            String title = item.getTerminalText();
            session.add(new TitledItemAdapter.Item(title, item.serverName, item.sessionId));
        }
        adapter.setItems(session);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SrsListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onItemAction(TitledItemAdapter.Item item) {
        // A row's action button asks to stop that row's session by its id.
        showQuitDialog(item.id);
    }

    @Override
    public void onItemClick(TitledItemAdapter.Item item) {
        // A row tap reports the row key, which is the session's server name, and then closes the
        // dialog.
        if (listener != null) listener.onSessionSelected(args.server, item.key);
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is the screen height minus 300dp. On a 2400px screen at density 3 that is
        // 2400 - 900 = 1500px.
        int height = ViewUtil.getScreenHeight(getContext()) - ViewUtil.dpToPxRounded(requireContext(), 300);
        layoutParams.height = height;
        window.setAttributes(layoutParams);
        // Colour 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(DesignResourceIds.style.bottom_dialog_animation);
        // Binding here comes after onViewCreated has set args and the adapter. It pairs with the
        // unbind in onStop, so the connection lasts only while the dialog is started.
        serviceCallbacks.bind(requireContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        serviceCallbacks.unbind(requireContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logger.trace("");
        Bundle bundle = getArguments();
        // Without arguments there is no server to list, so the dialog closes at once.
        if (bundle == null) {
            logger.warn("no arguments!");
            dismiss();
            return;
        }
        SshSessionListDialog.SshSessionListArgs args = SshSessionListDialog.SshSessionListArgs.fromBundle(bundle);
        this.args = args;
        binding.srsName.setText(args.server.getName());
        adapter = new TitledItemAdapter(requireContext());
        adapter.setListener(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(adapter);
        // Only whole-list change notifications trigger this toggle between the empty tip and the
        // list; the other observer callbacks keep the base class's empty bodies.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                boolean isEmpty = adapter.getItemCount() == 0;
                binding.tvEmptyTip.setVisibility(isEmpty
                        ? View.VISIBLE
                        : View.GONE);
                binding.recyclerView.setVisibility(isEmpty
                        ? View.GONE
                        : View.VISIBLE);
            }
        });
        SshSessionListDialog self = this;
        binding.tvCreate.setOnClickListener(v -> {
            // The create button reports the server with an empty session key instead of a row's
            // key, then closes the dialog.
            if (listener != null) listener.onSessionSelected(self.args.server, "");
            dismiss();
        });
    }

    public void setSelectListener(SshSessionSelectListener listener) {
        this.listener = listener;
    }

    public interface SshSessionSelectListener {
        /**
         * serviceId receives either a row's key, which is the session's server name, or the empty
         * string from the create button.
         */
        void onSessionSelected(ServerInfo item, String serviceId);
    }
}
