/*
 * Passes NoteController results on to a SessionNoteDialog through its package-visible logger,
 * binding, pendingAction, title, content and updateTitleCount. Each callback posts its work to the
 * dialog's root view, so it runs on the UI thread. On success it either dismisses the dialog or
 * takes the saved note as the new baseline, depending on pendingAction; on failure it shows the
 * failure tip.
 */
package com.galsario.remote.dialog;

import com.galsario.remote.session.note.NoteController;
import com.galsario.remote.session.note.NoteEntry;

class SessionNoteDelegateListener implements NoteController.NoteCallback {
    final SessionNoteDialog sessionNoteDialog;

    SessionNoteDelegateListener(SessionNoteDialog dialog) {
        sessionNoteDialog = dialog;
    }

    @Override
    public void onSucceeded(NoteEntry session) {
        sessionNoteDialog.logger.trace("");
        // Posting to the root view moves the UI work onto the UI thread and means pendingAction is
        // read when the posted block runs.
        sessionNoteDialog.binding.getRoot().post(() -> {
            // Pending action: 0 close, 1 update, -1 none
            if (sessionNoteDialog.pendingAction == 0) {
                sessionNoteDialog.logger.trace("close");
                // Reset before dismissing so a later result finds no pending action.
                sessionNoteDialog.pendingAction = -1;
                try {
                    sessionNoteDialog.dismiss();
                } catch (Exception e) {
                    // An exception from dismiss() is logged and not rethrown.
                    sessionNoteDialog.logger.warn("Dismiss SessionNoteDialog exception:\n", e);
                }
            } else if (sessionNoteDialog.pendingAction == 1) {
                sessionNoteDialog.logger.trace("update");
                // The saved title and body become the baseline that isContentChanged compares
                // against; updateTitleCount then recomputes the send button, which ends up
                // disabled while the inputs still match.
                sessionNoteDialog.title = session.getTitle();
                sessionNoteDialog.content = session.getBody();
                sessionNoteDialog.pendingAction = -1;
                sessionNoteDialog.updateTitleCount();
            }
        });
    }

    @Override
    public void onFailed(NoteEntry session) {
        sessionNoteDialog.logger.trace("");
        // The failure tip keeps pendingAction unchanged so its button can tell a failed close from
        // a failed update.
        sessionNoteDialog.binding.getRoot().post(sessionNoteDialog::showSessionNoteFailed);
    }
}
