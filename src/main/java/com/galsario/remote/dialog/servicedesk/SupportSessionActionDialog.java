/*
 * Bottom dialog that offers the actions allowed on one support session. The session, the caller's
 * permission set, the caller's user id and a home-channel flag come from newInstance arguments, or
 * from saved state when there are no arguments. onViewCreated binds each button to one
 * ActionListener method followed by dismiss. It then runs the show checks, which only ever switch
 * a button to VISIBLE based on session state and permission bits. Last, it hides each of the three
 * group layouts left with no visible child. A button's starting visibility therefore comes from
 * the layout itself.
 */
package com.galsario.remote.dialog.servicedesk;

import android.graphics.Color;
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

import app.ui.binding.SessionDetailBinding;

import com.galsario.remote.AppResources;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.PermissionSet;
import com.galsario.remote.servicedesk.PermissionSet2;
import com.galsario.remote.servicedesk.SupportSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import styles.StyleResources;

public class SupportSessionActionDialog extends DialogFragment {

    public static final String TAG_NAME = "SupportSessionActionDialog";

    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    private SessionDetailBinding binding;
    private ActionListener callback;

    private SupportSession session;
    /**
     * Starts as an empty set so the show checks always have a non-null permission object.
     */
    @NonNull
    private PermissionSet2 permission = new PermissionSet2();
    /**
     * The caller's id, compared against the session's assignee, participants and assistant.
     */
    private int selfId;
    private boolean isHomeChannel;

    /**
     * Children that are INVISIBLE still count as shown, so the group is hidden only when every
     * child is GONE or null, or when it has no children at all.
     */
    private void hideIfNoVisibleChild(@NonNull final ViewGroup viewGroup) {
        for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
            final View child = viewGroup.getChildAt(idx);
            if (child == null) {
                continue;
            }
            if (child.getVisibility() == View.VISIBLE || child.getVisibility() == View.INVISIBLE) {
                return;
            }
        }
        viewGroup.setVisibility(View.GONE);
    }

    /**
     * These keys are the same ones onSaveInstanceState writes and onViewCreated reads, so renaming one means
     * changing all three places.
     */
    public static SupportSessionActionDialog newInstance(final SupportSession bean, final PermissionSet2 permission, int userId, boolean isHome) {
        SupportSessionActionDialog dialog = new SupportSessionActionDialog();

        Bundle args = new Bundle();
        // putSerializable means SupportSession and PermissionSet2 must be Serializable for this to
        // compile.
        args.putSerializable("session", bean);
        args.putSerializable("permission", permission);
        args.putInt("selfId", userId);
        args.putBoolean("isHomeChannel", isHome);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The assign button requires an open, unexpired session that has a channel, is not on the home
     * channel, and a caller with base access.
     */
    private void showPrimaryAction() {
        if (session.isClosed() || session.isExpired() ||
                isHomeChannel ||
                session.hasNoChannel() ||
                !permission.hasBaseAccess()) {
            return;
        }
        binding.assignTechnicianButton.setVisibility(View.VISIBLE);
    }

    /**
     * Close shows for an open session when the caller has base access, or has permission bit 6 and
     * is the assignee.
     */
    private void showSecondaryAction() {
        if (session.isClosed() || session.isExpired()) {
            return;
        }
        if (permission.hasBaseAccess() ||
                (permission.isSet(6) && session.isAssignee(selfId))) {
            binding.closeButton.setVisibility(View.VISIBLE);
        }
    }

    private void showThirdAction() {
        if (session.isClosed() || session.isExpired()) {
            return;
        }
        // Sessions of category 38 or 43 never get the copy-link button, whatever the permissions.
        if (session.getCategory() == 38 ||
                session.getCategory() == 43) {
            return;
        }

        if (permission.hasBaseAccess() ||
                session.isParticipant(selfId)) {
            binding.copyLinkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the other checks, delete has no closed or expired test, so it can show on finished
     * sessions too.
     */
    private void showFourthAction() {
        if (permission.hasBaseAccess() ||
                (permission.isSet(7) && session.isAssignee(selfId))) {
            binding.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * There are two routes to the invite button: base access on a session with a channel, or
     * permission bit 5 together with a channel and being the assignee.
     */
    private void showFifthAction() {
        if (session.isClosed() || session.isExpired()) {
            return;
        }

        if (permission.hasBaseAccess() && !session.hasNoChannel()) {
            binding.inviteTechnicianButton.setVisibility(View.VISIBLE);
            return;
        }
        if (permission.isSet(5) && !session.hasNoChannel() && session.isAssignee(selfId)) {
            binding.inviteTechnicianButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same conditions as showThirdAction, but for the PIN-code button.
     */
    private void showSixthAction() {
        if (session.isClosed() || session.isExpired()) {
            return;
        }
        if (session.getCategory() == 38 ||
                session.getCategory() == 43) {
            return;
        }

        if (permission.hasBaseAccess() ||
                session.isParticipant(selfId)) {
            binding.showPinCodeButton.setVisibility(View.VISIBLE);
        }
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    /**
     * Each method receives the session this dialog was built for.
     */
    public interface ActionListener {
        void onDisconnect(SupportSession bean);

        void onRecord(SupportSession bean);

        void onTakeover(SupportSession bean);

        void onReboot(SupportSession bean);

        void onChat(SupportSession bean);

        void onFileTransfer(SupportSession bean);

        void onMessage(SupportSession bean);

        void onEndSession(SupportSession bean);

        void onJoinSession(SupportSession bean);

        void onGrantControl(SupportSession bean);

        void onRevokeControl(SupportSession bean);

        void onScreenshot(SupportSession bean);
    }

    /**
     * The remote button needs an in-progress session, the caller as participant and permission bit
     * 16. Its icon changes only when the session's acquired permission 2 is granted, and a missing
     * entry counts as false.
     */
    private void showIconAction() {
        if (session.isInProgress() &&
                session.isParticipant(selfId) &&
                permission.isSet(16)) {
            binding.startRemoteButton.setVisibility(View.VISIBLE);

            if (PermissionSet.hasPermissionOrDefault(session.getAcquiredPermission(), 2, false)) {
                // icon
                binding.startRemoteButton.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIds.actionIcon, 0, 0, 0);
            }
        }
    }

    /**
     * Take needs base access or permission bit 2, and only shows for a session that has a channel
     * but no assignee yet.
     */
    public void showSeventhAction() {
        if (session.isClosed() || session.isExpired()) {
            return;
        }
        if (!permission.hasBaseAccess() && !permission.isSet(2)) {
            return;
        }

        if (!session.hasNoChannel() && !session.hasAssignee()) {
            binding.takeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With base access, release shows when someone is assigned or the caller is the assistant.
     * Otherwise it needs permission bit 4 and the caller as participant.
     */
    public void showEighthAction() {
        if (session.isClosed() || session.isExpired()) {
            return;
        }
        if (session.hasNoChannel()) {
            return;
        }

        if (permission.hasBaseAccess() && (session.hasAssignee() || session.isAssistant(selfId))) {
            binding.releaseButton.setVisibility(View.VISIBLE);
            return;
        }

        if (permission.isSet(4) && session.isParticipant(selfId)) {
            binding.releaseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The early return fires unless there is base access or both bit 3 and assignee status; for
     * example, bit 3 with another technician assigned keeps transfer hidden.
     */
    public void showNinthAction() {
        if (session.isClosed() || session.isExpired()) {
            return;
        }

        if (!permission.hasBaseAccess() &&
                (!permission.isSet(3) || !session.isAssignee(selfId))) {
            return;
        }

        binding.transferButton.setVisibility(View.VISIBLE);
    }

    /**
     * Any non-zero unsolved-event count, including a negative one, shows the status dot.
     */
    private void updateStatusVisibility() {
        int visibility = View.GONE;
        if (session.getUnsolvedEvents() != 0) {
            visibility = View.VISIBLE;
        }
        binding.transcriptPoint.setVisibility(visibility);
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SessionDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Uses the same keys as newInstance, so onViewCreated can read either bundle the same way.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("permission", permission);
        outState.putSerializable("session", session);
        outState.putInt("selfId", selfId);
        outState.putBoolean("isHomeChannel", isHomeChannel);
    }

    /**
     * Only gravity and width are changed, so the window keeps the layout's own height, unlike the
     * fixed height in BaseSupportSessionDialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(StyleResources.StyleRes.dialogAnimation);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PermissionSet2 savedPermission = null;
        // Arguments win over the saved bundle whenever getArguments() is non-null.
        if (getArguments() != null) {
            session = (SupportSession) getArguments().getSerializable("session");
            savedPermission = (PermissionSet2) getArguments().getSerializable("permission");
            selfId = getArguments().getInt("selfId");
            isHomeChannel = getArguments().getBoolean("isHomeChannel");
        } else {
            // read from bundle
            session = (SupportSession) savedInstanceState.getSerializable("session");
            savedPermission = (PermissionSet2) savedInstanceState.getSerializable("permission");
            selfId = savedInstanceState.getInt("selfId");
            isHomeChannel = savedInstanceState.getBoolean("isHomeChannel");
        }

        // A missing permission keeps the default empty PermissionSet2, so the show checks never
        // see null.
        if (savedPermission != null) {
            permission = savedPermission;
        }

        // Stopping before any listener or show check runs keeps those from touching a null
        // session.
        if (session == null) {
            logger.error("session bean is null");
            dismiss();
            return;
        }

        // Each listener reads callback at click time, so setCallback after creation still applies.
        // A null callback skips the call, but dismiss still runs.
        binding.startRemoteButton.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onDisconnect(session);
            }
            dismiss();
        });

        binding.takeButton.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onTakeover(session);
            }
            dismiss();
        });

        binding.transferButton.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onReboot(session);
            }
            dismiss();
        });

        binding.copyLinkButton.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onChat(session);
            }
            dismiss();
        });

        binding.showPinCodeButton.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onScreenshot(session);
            }
            dismiss();
        });

        // The transcript entry is shown only when policy feature 55 is allowed; its click handler
        // is bound either way.
        final boolean isPremium = PolicyManager.getInstance().isFeatureAllowed(55);
        binding.transcriptText.setVisibility(isPremium ? View.VISIBLE : View.GONE);
        binding.transcriptText.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onFileTransfer(session);
            }
            dismiss();
        });

        binding.detailInfoText.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onMessage(session);
            }
            dismiss();
        });

        binding.assignTechnicianButton.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onGrantControl(session);
            }
            dismiss();
        });

        binding.inviteTechnicianButton.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onJoinSession(session);
            }
            dismiss();
        });

        binding.releaseButton.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onRevokeControl(session);
            }
            dismiss();
        });

        binding.closeButton.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onEndSession(session);
            }
            dismiss();
        });

        binding.deleteButton.setOnClickListener((v) -> {
            if (callback != null) {
                callback.onRecord(session);
            }
            dismiss();
        });

        // Each show check sets only its own button, so their order among themselves does not
        // matter; all of them must run before the group checks below.
        showIconAction();
        showSeventhAction();
        showEighthAction();
        showNinthAction();
        showThirdAction();
        showSixthAction();
        showFifthAction();
        showSecondaryAction();
        showFourthAction();
        showPrimaryAction();

        updateStatusVisibility();

        // Must come last, because it reads the visibility that the show checks just set.
        hideIfNoVisibleChild(binding.topLayout);
        hideIfNoVisibleChild(binding.centerLayout);
        hideIfNoVisibleChild(binding.bottomLayout);
    }
}
