/*
 * Maps each choice in a support session action dialog to a step on ServiceDeskActivity. A choice
 * either opens one of its dialogs, asks for confirmation before a view model request, or runs the
 * permission and join flow. The listener holds only the activity and reads its view model, token
 * provider, category and mode fields at the moment each callback runs. All of those are set in the
 * activity's initData.
 */
package com.galsario.remote;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.galsario.remote.dialog.servicedesk.SupportSessionActionDialog;
import com.galsario.remote.servicedesk.PermissionSet;
import com.galsario.remote.servicedesk.SupportSession;

class SessionActionListener implements SupportSessionActionDialog.ActionListener {
    final ServiceDeskActivity activity;

    SessionActionListener(final ServiceDeskActivity context) {
        this.activity = context;
    }

    @Override
    public void onGrantControl(SupportSession session) {
        activity.showReassignDialog(session);
    }

    /**
     * Confirms with the session name in bold, and pressing OK calls leaveSession for the session's
     * id. onEndSession and onRecord follow the same pattern with fetchSessionAction and
     * stopSession.
     */
    @Override
    public void onRevokeControl(SupportSession session) {
        String userName = session.getName();
        String tip = activity.getString(com.galsario.remote.AppResources.StringIds.leaveSessionMessage, userName);
        SpannableStringBuilder style = new SpannableStringBuilder(tip);
        // indexOf finds the first occurrence of the name in the formatted text, and that range is
        // the one made bold.
        int start = tip.indexOf(userName);
        int end = start + userName.length();
        style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        activity.showTipDialog(
                activity.getString(com.galsario.remote.AppResources.StringIds.leaveSessionTitle), style,
                activity.getString(com.galsario.remote.AppResources.StringIds.leaveSessionButton),
                (dialog, which) -> activity.viewModel.leaveSession(activity.tokenProvider.get(), activity.sessionCategory, session.getId()));
    }

    @Override
    public void onEndSession(SupportSession session) {
        String userName = session.getName();
        String tip = activity.getString(com.galsario.remote.AppResources.StringIds.endSessionMessage, userName);
        SpannableStringBuilder style = new SpannableStringBuilder(tip);
        int start = tip.indexOf(userName);
        int end = start + userName.length();
        style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        activity.showTipDialog(
                activity.getString(com.galsario.remote.AppResources.StringIds.endSessionTitle), style,
                activity.getString(com.galsario.remote.AppResources.StringIds.endSessionButton),
                (dialog, which) -> activity.viewModel.fetchSessionAction(activity.tokenProvider.get(), activity.sessionCategory, session.getId()));
    }

    @Override
    public void onJoinSession(SupportSession session) {
        activity.showAssignDialog(session);
    }

    @Override
    public void onRecord(SupportSession session) {
        String userName = session.getName();
        String tip = activity.getString(com.galsario.remote.AppResources.StringIds.stopSessionMessage, userName);
        SpannableStringBuilder style = new SpannableStringBuilder(tip);
        int start = tip.indexOf(userName);
        int end = start + userName.length();
        style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        activity.showTipDialog(
                activity.getString(com.galsario.remote.AppResources.StringIds.stopSessionTitle), style,
                activity.getString(com.galsario.remote.AppResources.StringIds.stopSessionButton),
                (dialog, which) -> activity.viewModel.stopSession(activity.tokenProvider.get(), activity.sessionCategory, session.getId()));
    }

    @Override
    public void onChat(SupportSession session) {
        activity.showCreateSessionDialog(session, 0);
    }

    /**
     * Opens the detail dialog at tab 2; onMessage opens it at tab 0.
     */
    @Override
    public void onFileTransfer(SupportSession session) {
        activity.showSessionDetailDialog(session, activity.sessionMode, 2);
    }

    @Override
    public void onReboot(SupportSession session) {
        activity.showTransferDialog(session);
    }

    /**
     * Opens the create dialog with this session and tab 1; onChat uses tab 0.
     */
    @Override
    public void onScreenshot(SupportSession session) {
        activity.showCreateSessionDialog(session, 1);
    }

    /**
     * selectedSession is stored first because the activity's permission observers and
     * handlePermissionResult read it later.
     */
    @Override
    public void onDisconnect(SupportSession session) {
        activity.selectedSession = session;
        // When bit 2 is already acquired, the session is joined directly. With no pending request
        // (id 0), a dialog offers to request bit 2. Otherwise the result of the pending request is
        // fetched.
        if (session.getAcquiredPermission().isSet(2)) {
            activity.joinSession(session);
        } else if (session.getRequestingPermissionId() == 0) {
            String userName = session.getName();
            String tip = activity.getString(com.galsario.remote.AppResources.StringIds.permissionRequestMessage, userName);
            SpannableStringBuilder style = new SpannableStringBuilder(tip);
            int start = tip.indexOf(userName);
            int end = start + userName.length();
            style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            activity.showPermissionDialog(
                    activity.getString(com.galsario.remote.AppResources.StringIds.permissionRequestTitle),
                    style,
                    activity.getString(com.galsario.remote.AppResources.StringIds.permissionRequestButton),
                    (dialog, which) -> {
                        // Request Permission API
                        PermissionSet permissionSet = new PermissionSet()
                                .grantPermission(2);
                        activity.viewModel.requestPermission(activity.tokenProvider.get(), activity.sessionCategory, session.getId(), permissionSet.getBitmap());
                    });
        } else {
            activity.viewModel.fetchPermissionResult(activity.tokenProvider.get(), activity.sessionCategory, session.getId(), session.getRequestingPermissionId());
        }
    }

    @Override
    public void onMessage(SupportSession session) {
        activity.showSessionDetailDialog(session, activity.sessionMode, 0);
    }

    @Override
    public void onTakeover(SupportSession session) {
        activity.viewModel.cancelSession(activity.tokenProvider.get(), activity.sessionCategory, session.getId());
    }
}
