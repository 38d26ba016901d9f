/*
 * Links the session's active state to clipboard sync. When the state turns active, a callback is
 * registered on the desktop's clipboard channel under the session id string. When it turns
 * inactive, that same key is unregistered, so local clips reach the remote only while the session
 * is active.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.session.SessionStateFlags;

class ClipboardSyncListener implements SessionStateFlags.StateListener {
    final SessionDesktop sessionDesktop;

    ClipboardSyncListener(SessionDesktop sessionDesktop) {
        this.sessionDesktop = sessionDesktop;
    }

    @Override
    public void onActiveChanged(boolean active) {
        if (active) {
            sessionDesktop.clipboardManager.register(
                    String.valueOf(sessionDesktop.sessionId),
                    clip -> {
                        // Empty clips are dropped. A clip with items is forwarded only while
                        // canShowVideo() holds; otherwise the skip is only traced.
                        if (clip.items.size() > 0) {
                            if (sessionDesktop.permissionController.canShowVideo()) {
                                sessionDesktop.syncLocalClipboard(clip);
                            } else {
                                sessionDesktop.log.trace("No permission to perform copying clipboard from local to remote");
                            }
                        }
                    }
            );
        } else {
            sessionDesktop.clipboardManager.unregister(
                    String.valueOf(sessionDesktop.sessionId)
            );
        }
    }
}
