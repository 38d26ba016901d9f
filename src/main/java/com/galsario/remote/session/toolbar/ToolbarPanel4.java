package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding2.CheckedTextViewBinding;
import app.ui.binding2.ScrollRecyclerBinding;

import com.galsario.remote.bean.SessionArgs;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.IntegerChecks;
import com.galsario.remote.session.channel.CmdChannel;
import com.galsario.remote.session.filetransfer.fragment.CredentialChooseDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Toolbar panel with a credential list, header options and footer session items. Most items only
 * post handler messages. It also observes AnnotationResource to drive the view-only icon. All
 * observers are attached in onShown and detached in onHidden.
 */
public final class ToolbarPanel4 extends ToolbarPanel2 implements ToolbarRequests.ValueObserver<ToolbarRequests.AnnotationResource> {

    private final Context context;
    private final String userName;

    private final ToolbarStates.SixKeyIntState menuStates;
    @NonNull
    private final ToolbarModel sessionState;
    private final CmdChannel channel;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.AnnotationResource> topListener;
    private final ToolbarRequests.ObservableValue<ToolbarRequests.ToggleIntResource> credentialListener;

    private ScrollRecyclerBinding binding;
    /**
     * This same list instance is handed to CredentialAdapter, so it must be mutated in place
     * (clear/addAll) and never reassigned, or the adapter keeps showing the old list.
     */
    private final List<SessionMessage.SessionsInfoBean.SessionInfoNode> credentials = new ArrayList<>();
    private ServerToggleView fileTransferControl;

    /**
     * Set by the toggle listener just before the type 3 credential dialog opens. Read when that
     * dialog confirms or cancels, and by the direct file-transfer request.
     */
    private boolean filesEnabled;
    private boolean filesReadOnly;

    public ToolbarPanel4(ViewGroup container, View item, Handler handler, ToolbarItem.ButtonCallback listener,
                         ToolbarState2 settings, ToolbarStates.SixKeyIntState menuStates,
                         @NonNull ToolbarModel sessionState, String userName,
                         CmdChannel channel,
                         ToolbarRequests.ObservableValue<ToolbarRequests.AnnotationResource> topListener,
                         ToolbarRequests.ObservableValue<ToolbarRequests.ToggleIntResource> credentialListener) {
        super(container, item, handler, listener, settings);
        this.context = item.getContext();
        this.menuStates = menuStates;
        this.sessionState = sessionState;
        this.userName = userName;
        this.channel = channel;

        this.topListener = topListener;
        this.credentialListener = credentialListener;
    }

    /**
     * Maps dialog type 1, 2, 3 to messages 204, 205, 208. Each carries a bundle whose session id
     * equals the type, with withVideo true. Any other type sends nothing.
     */
    private void sendEnableRequest(int type) {
        switch (type) {
            case 1: {
                Bundle data = new Bundle();
                new SessionArgs.SessionArgsBuilder()
                        .setSessionId(1)
                        .setWithVideo(true)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(
                        204,
                        data
                ));
            }
            break;
            case 2: {
                Bundle data = new Bundle();
                new SessionArgs.SessionArgsBuilder()
                        .setSessionId(2)
                        .setWithAudio(false)
                        .setWithVideo(true)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(
                        205,
                        data
                ));
            }
            break;
            // Type 3 carries the admin flag as withAudio, filesEnabled as fullScreen and
            // filesReadOnly as readOnly. These are captured at confirm time, not when the dialog
            // opened.
            case 3: {
                Bundle data = new Bundle();
                new SessionArgs.SessionArgsBuilder()
                        .setSessionId(3)
                        .setWithAudio(sessionState.getSessionState().isAdmin())
                        .setFullScreen(filesEnabled)
                        .setReadOnly(filesReadOnly)
                        .setWithVideo(true)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(
                        208,
                        data
                ));
            }
            break;
        }
    }

    /**
     * Mirrors sendEnableRequest with the same message codes and extras. Only withVideo differs
     * (false), so that flag is what tells a cancel apart from a confirm.
     */
    private void sendDisableRequest(int type) {
        switch (type) {
            case 1: {
                Bundle data = new Bundle();
                new SessionArgs.SessionArgsBuilder()
                        .setSessionId(1)
                        .setWithVideo(false)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(
                        204,
                        data
                ));
            }
            break;
            case 2: {
                Bundle data = new Bundle();
                new SessionArgs.SessionArgsBuilder()
                        .setSessionId(2)
                        .setWithAudio(false)
                        .setWithVideo(false)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(
                        205,
                        data
                ));
            }
            break;
            case 3: {
                Bundle data = new Bundle();
                new SessionArgs.SessionArgsBuilder()
                        .setSessionId(3)
                        .setWithAudio(sessionState.getSessionState().isAdmin())
                        .setFullScreen(filesEnabled)
                        .setReadOnly(filesReadOnly)
                        .setWithVideo(false)
                        .build()
                        .writeToBundle(data);
                handler.sendMessage(handler.obtainMessage(
                        208,
                        data
                ));
            }
            break;
        }
    }


    /**
     * At most one dialog exists under this tag. A call while one is showing returns early and its
     * type is dropped. The context must be a FragmentActivity or the cast fails.
     */
    private void showCredentialDialog(int sessionType) {
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fm = activity.getSupportFragmentManager();

        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("CredentialChooseDialog");
        if (dialog != null) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("type", sessionType);

        dialog = new CredentialChooseDialogFragment();
        dialog.setArguments(args);
        dialog.setCancelable(true);

        ((CredentialChooseDialogFragment) dialog).setListener(transferListener);
        dialog.show(fm, "CredentialChooseDialog");
        // Commits the show immediately so the tag lookup above already finds this dialog on a
        // quick second call; otherwise two dialogs could be stacked.
        fm.executePendingTransactions();
    }

    /**
     * The type passed back is the one the dialog received in its "type" argument.
     */
    private final CredentialChooseDialogFragment.OnChooseListener transferListener = new CredentialChooseDialogFragment.OnChooseListener() {

        @Override
        public void onConfirm(int sessionType) {
            sendEnableRequest(sessionType);
        }

        @Override
        public void onCancel(int sessionType) {
            sendDisableRequest(sessionType);
        }
    };

    /**
     * The secondary toggle requests read-write access and the primary toggle requests read-only.
     * Both record the checked state and then ask for a credential with type 3.
     */
    private final ServerToggleView.ToggleListener credentialChooserListener = new ServerToggleView.ToggleListener() {
        @Override
        public void onSecondaryToggled(boolean checked) {
            filesEnabled = checked;
            filesReadOnly = false;
            showCredentialDialog(3);
        }

        @Override
        public void onPrimaryToggled(boolean checked) {
            filesEnabled = checked;
            filesReadOnly = true;
            showCredentialDialog(3);
        }
    };

    /**
     * The constructor reads binding.recyclerView, so this holder can only be built after binding
     * is inflated in createView.
     */
    private class CredentialListHolder extends ItemHolder
            implements ToolbarRequests.ValueObserver<ToolbarRequests.ToggleIntResource> {

        final CredentialAdapter adapter = new CredentialAdapter(credentials);

        public CredentialListHolder(View item) {
            super(item);
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    log.trace("");
                    SessionMessage.SessionsInfoBean.SessionInfoNode credential = adapter.getItem(position);
                    // Tapping a row whose node is already checked sends nothing. Otherwise message
                    // 243 carries the node's sessionId as obj.
                    if (credential != null && credential.checked == false) {
                        if (handler != null) {
                            handler.obtainMessage(243, credential.sessionId).sendToTarget();
                        }
                    }
                }
            });
            binding.recyclerView.setAdapter(adapter);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(item.getContext()));
        }

        @Override
        public void onValueChanged(@NonNull ToolbarRequests.ToggleIntResource state) {
            adapter.setSelectedValue(state.request);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onValueChanged(@NonNull ToolbarRequests.AnnotationResource state) {
        // The icon is only toggled while the user name is visible. viewonlyMode 2 shows it, any
        // other value hides it.
        if (binding.footerPanel.userNameText.getVisibility() == View.VISIBLE) {
            binding.footerPanel.viewOnlyIcon.setVisibility(IntegerChecks.isTwo(state.viewonlyMode) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the shared list on the handler's thread and resets the selection to null, so the
     * rows become clickable again. If the view is not created yet, only the list changes;
     * createView applies the header visibility later.
     */
    public void setCredentials(List<SessionMessage.SessionsInfoBean.SessionInfoNode> credentials) {
        handler.post(new Runnable() {
            @Override

            public void run() {
                ToolbarPanel4.this.credentials.clear();
                ToolbarPanel4.this.credentials.addAll(credentials);

                if (credentialListener != null) {
                    credentialListener.onValueChanged(new ToolbarRequests.ToggleIntResource(false, null));
                }

                if (binding != null) {
                    // The header scroll area is hidden when the list is empty.
                    binding.headerPanel.scrollView.setVisibility(ToolbarPanel4.this.credentials.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * arg is the id of the changed key. Ids 0, 1, 2, 3 and 5 map to views; a null arg or any other
     * id is ignored.
     */
    private final Observer menuStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (binding.footerPanel == null) {
                return;
            }
            if (arg != null) {
                int id = (int) arg;
                int state = menuStates.get(id);
                switch (id) {
                    case 5:
                        BadgeUtils.applyState(binding.footerPanel.recordItem, state);
                        break;
                    case 1:
                        BadgeUtils.applyState(binding.headerPanel.optionOne, state);
                        break;
                    case 2:
                        BadgeUtils.applyState(binding.headerPanel.optionTwo, state);
                        break;
                    case 3:
                        BadgeUtils.applyState(binding.recyclerView, state);
                        break;
                    case 0:
                        BadgeUtils.applyState(binding.footerPanel.userNameText, state);
                        break;
                }
            }
        }
    };

    /**
     * arg is the changed mode-state id; ids 0 to 3 map to footer items and others are ignored.
     */
    private final Observer toggleStateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (binding.footerPanel == null) {
                return;
            }

            if (arg != null) {
                int id = (int) arg;
                int state = sessionState.getModeState().get(id);
                switch (id) {
                    case 0:
                        BadgeUtils.applyState(binding.footerPanel.fileTransferItem, state);
                        break;
                    case 1:
                        BadgeUtils.applyState(binding.footerPanel.manageItem, state);
                        break;
                    case 2:
                        BadgeUtils.applyState(binding.footerPanel.shellItem, state);
                        break;
                    case 3:
                        BadgeUtils.applyState(binding.footerPanel.infoItem, state);
                        break;
                }
            }
        }
    };

    /**
     * Only key 1 is handled; it relabels the user name with or without the admin suffix.
     */
    private final Observer adminStateObserver = new Observer() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void update(Observable observable, Object arg) {
            if (arg == null) {
                return;
            }
            switch (((int) arg)) {
                case 1: {
                    if (binding.footerPanel == null) {
                        return;
                    }
                    if (sessionState.getSessionState().isAdmin()) {
                        binding.footerPanel.userNameText.setText(userName + " (admin)");
                    } else {
                        binding.footerPanel.userNameText.setText(userName);
                    }
                }
            }
        }
    };

    /**
     * The order matters here: binding must exist before CredentialListHolder, whose constructor
     * attaches the adapter to binding.recyclerView.
     */
    @Override
    protected View createView() {
        log.trace("");
        binding = ScrollRecyclerBinding.inflate(LayoutInflater.from(getContext()));
        credentialHolder = new CredentialListHolder(binding.recyclerView);
        binding.headerPanel.scrollView.setVisibility(credentials.size() > 0 ? View.VISIBLE : View.GONE);
        if (sessionState.getSessionState().isAdmin()) {
            binding.footerPanel.userNameText.setText(userName + " (admin)");
        } else {
            binding.footerPanel.userNameText.setText(userName);
        }

        new ItemHolder(binding.headerPanel.optionOne) {
            @Override
            public void onClick(View v) {
                log.trace("");
                if (handler != null) {
                    handler.sendEmptyMessage(105);
                }
                dismiss();
            }
        };
        new ItemHolder(binding.headerPanel.optionTwo) {
            @Override
            public void onClick(View v) {
                log.trace("");
                if (handler != null) {
                    handler.sendEmptyMessage(202);
                }
                dismiss();
            }
        };

        new ItemHolder(binding.footerPanel.recordItem) {
            @Override
            public void onClick(View v) {
                log.trace("");
                if (handler != null) {
                    handler.sendEmptyMessage(233);
                }
                dismiss();
            }
        };
        // Toggles on this view route to credentialChooserListener; its label closes it and goes
        // back to this panel.
        fileTransferControl = new ServerToggleView(container, view, handler, listener, settings, sessionState, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileTransferControl.dismiss();
            }
        });
        fileTransferControl.setToggleListener(credentialChooserListener);
        // Checks run in order: not connected sends 206, shell unavailable sends 207, a non-admin
        // with permission type 5 goes through credential type 2. Otherwise 205 is sent directly
        // with withAudio true. The panel is dismissed in every branch.
        new ItemHolder(binding.footerPanel.shellItem) {
            @Override
            public void onClick(View v) {
                if (!sessionState.getSessionState().isHighlighted()) {
                    handler.sendEmptyMessage(206);
                } else if (!sessionState.getSessionState().isShellAvailable()) {
                    handler.sendEmptyMessage(207);
                } else if (!sessionState.getSessionState().isAdmin()
                        && sessionState.getSessionState().getPermissionType() == 5) {
                    showCredentialDialog(2);
                } else {
                    Bundle data = new Bundle();
                    new SessionArgs.SessionArgsBuilder()
                            .setSessionId(2)
                            .setWithAudio(true)
                            .build()
                            .writeToBundle(data);
                    handler.sendMessage(handler.obtainMessage(
                            205,
                            data
                    ));
                }
                dismiss();
            }
        };
        new ItemHolder(binding.footerPanel.manageItem) {
            @Override
            public void onClick(View v) {
                // Without manage permission, 211 is sent; otherwise the credential dialog opens
                // with type 1.
                if (!sessionState.getSessionState().hasManagePermission()) {
                    handler.sendEmptyMessage(211);
                } else {
                    showCredentialDialog(1);
                }
                dismiss();
            }
        };
        // Not connected sends 209. If transfer is not allowed, permission type 0 or 1 always sends
        // 212; other types send 212 without write permission and 210 with it.
        new ItemHolder(binding.footerPanel.fileTransferItem) {
            @Override
            public void onClick(View v) {
                if (!sessionState.getSessionState().isHighlighted()) {
                    handler.sendEmptyMessage(209);
                    dismiss();
                } else {
                    if (!sessionState.getSessionState().isFileTransferAllowed()) {
                        int fileTransPermission = sessionState.getSessionState().getPermissionType();
                        if (fileTransPermission == 1 || fileTransPermission == 0) {
                            handler.sendEmptyMessage(212);
                        } else {
                            if (!sessionState.getSessionState().hasWritePermission()) {
                                handler.sendEmptyMessage(212);
                            } else {
                                handler.sendEmptyMessage(210);
                            }
                        }
                        dismiss();
                    } else {
                        // For permission type 5 the click is handed to fileTransferControl without
                        // dismissing, so the toggle view can take over. Other types send 208 at
                        // once using the last filesReadOnly value.
                        if (sessionState.getSessionState().getPermissionType() == 5) {
                            fileTransferControl.onClick(v);
                        } else {
                            Bundle data = new Bundle();
                            new SessionArgs.SessionArgsBuilder()
                                    .setSessionId(3)
                                    .setWithAudio(true)
                                    .setReadOnly(filesReadOnly)
                                    .setWithVideo(false)
                                    .build()
                                    .writeToBundle(data);
                            handler.sendMessage(handler.obtainMessage(
                                    208,
                                    data
                            ));
                            dismiss();
                        }
                    }
                }
            }
        };

        // Seeds badges with the current values, since the observers report only changes made after
        // onShown.
        BadgeUtils.applyState(binding.footerPanel.fileTransferItem, sessionState.getModeState().get(0));
        BadgeUtils.applyState(binding.footerPanel.manageItem, sessionState.getModeState().get(1));
        BadgeUtils.applyState(binding.footerPanel.infoItem, sessionState.getModeState().get(3));
        BadgeUtils.applyState(binding.footerPanel.shellItem, sessionState.getModeState().get(2));

        // Drop the right-hand compound drawable once the view is laid out
        binding.footerPanel.fileTransferItem.post(() -> {
            // The array is ordered left, top, right, bottom; the other three are reused with the
            // bounds they already have.
            Drawable[] drawables = binding.footerPanel.fileTransferItem.getCompoundDrawables();
            binding.footerPanel.fileTransferItem.setCompoundDrawables(
                    drawables[0],
                    drawables[1],
                    null,
                    drawables[3]
            );

        });

        return binding.getRoot();
    }

    private static class CredentialViewHolder extends RecyclerView.ViewHolder {

        public final CheckedTextView checkBox;
        private final OnItemClickListener itemClickListener;

        public CredentialViewHolder(CheckedTextViewBinding binding, OnItemClickListener listener) {
            super(binding.getRoot());
            checkBox = binding.checkedTextView;
            itemClickListener = listener;
        }

        public void bind(@NonNull SessionMessage.SessionsInfoBean.SessionInfoNode item,
                         int position,
                         Integer selectedValue) {
            checkBox.setText(item.name);
            // While a selection is set, a row is checked only when its sessionId equals
            // selectedValue; otherwise the node's own flag is used.
            checkBox.setChecked((selectedValue != null) ? selectedValue.equals(item.sessionId) : item.checked);
            // Rows stay locked while any selection is set.
            checkBox.setClickable(selectedValue == null);
            checkBox.setEnabled(selectedValue == null);
            // The position is captured at bind time and is what the click reports.
            checkBox.setOnClickListener((v) -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    private interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static class CredentialAdapter extends RecyclerView.Adapter<CredentialViewHolder> {

        private final List<SessionMessage.SessionsInfoBean.SessionInfoNode> items;
        private Integer selectedValue;

        private OnItemClickListener itemClickListener;

        /**
         * Keeps the caller's list by reference, so later in-place changes show up after a notify.
         */
        private CredentialAdapter(@NonNull List items) {
            this.items = items;
        }

        private SessionMessage.SessionsInfoBean.SessionInfoNode getItem(int position) {
            return items.get(position);
        }

        private void setItemClickListener(@Nullable OnItemClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull CredentialViewHolder holder, int position) {
            SessionMessage.SessionsInfoBean.SessionInfoNode item = getItem(position);
            holder.bind(item, position, selectedValue);
        }

        @NonNull
        @Override
        public CredentialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CredentialViewHolder(
                    CheckedTextViewBinding.inflate(
                            LayoutInflater.from(parent.getContext()),
                            parent,
                            false),
                    itemClickListener
            );
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * This does not refresh the rows; the caller must notify the adapter afterwards.
         */
        public void setSelectedValue(Integer selectedValue) {
            this.selectedValue = selectedValue;
        }
    }

    @Override
    protected void onShown() {
        // Every observer added here has to be removed in onHidden, or a hidden panel keeps
        // updating its views.
        super.onShown();
        menuStates.asObservable().addObserver(menuStateObserver);
        sessionState.getModeState().asObservable().addObserver(toggleStateObserver);
        sessionState.getSessionState().asObservable().addObserver(adminStateObserver);
        if (topListener != null) {
            topListener.addObserver(this);
        }
        if (credentialListener != null) {
            credentialListener.addObserver(credentialHolder);
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        menuStates.asObservable().deleteObserver(menuStateObserver);
        sessionState.getModeState().asObservable().deleteObserver(toggleStateObserver);
        sessionState.getSessionState().asObservable().deleteObserver(adminStateObserver);
        if (topListener != null) {
            topListener.removeObserver(this);
        }
        if (credentialListener != null) {
            credentialListener.removeObserver(credentialHolder);
        }
    }

    /**
     * Assigned in createView; onShown and onHidden depend on createView having run first.
     */
    private CredentialListHolder credentialHolder;

    @Override
    public Object getData() {
        return null;
    }
}
