/*
 * Keeps the device clipboard and remote sessions in step. Local changes arrive through the
 * primary-clip listener and go to every registered session except the one named in the clip's
 * label, so a clip does not echo back to its sender. Remote clips are relabeled with their session
 * id and written only when they differ from the current clip; with no session registered, the
 * latest is held as pending and applied on the next register. The pending clip is the only field
 * guarded by synchronized blocks.
 */
package com.galsario.utils.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClipboardSync implements ClipboardChannel, ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * receiveEnabled gates onRemoteClip; sendEnabled gates the push in register and the resume
     * push in setSendEnabled.
     */
    private boolean sendEnabled = true;
    private boolean receiveEnabled = true;

    private ErrorListener errorListener;

    /**
     * Keyed by session id, so registering the same id again replaces the earlier listener.
     */
    private final Map<String, LocalClipListener> localListeners;

    private final ClipboardManager clipboardManager;

    private ClipContent pendingRemoteClip;

    private final static Logger log = LoggerFactory.getLogger("ST-Utils");

    public ClipboardSync(@NonNull Context context) {
        this((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
    }

    /**
     * Adds itself as a clipboard listener at once; release or finalization removes it.
     */
    public ClipboardSync(@NonNull ClipboardManager clipboardManager) {
        log.trace("");
        this.clipboardManager = clipboardManager;
        this.clipboardManager.addPrimaryClipChangedListener(this);
        this.localListeners = new HashMap<>();
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        log.debug("enableSendRemote:{}", enabled);
        // Only a change from off to on pushes the current clip, so a clip copied while sending was
        // paused still reaches the sessions.
        if (sendEnabled != enabled) {
            sendEnabled = enabled;
            if (sendEnabled) { // Resume
                notifyLocalChange();
            }
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        log.trace("this:{}", hashCode());
        notifyLocalChange();
    }

    @Override
    public void setReceiveEnabled(boolean enable) {
        log.debug("enableReceiveRemote:{}", enable);
        if (this.receiveEnabled != enable) {
            this.receiveEnabled = enable;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        log.trace("");
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(this);
        }
        super.finalize();
    }

    @Override
    public void clear() {
        log.info("Clear the local primary clipboard");
        try {
            // Android 9 and above clear directly; older versions overwrite with an empty
            // plain-text clip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboardManager.clearPrimaryClip();
            } else {
                ClipData clipData = ClipData.newPlainText(null, null);
                clipboardManager.setPrimaryClip(clipData);
            }
        } catch (SecurityException se) {
            log.error("Clear clipboard content exception:\n", se);
        } catch (Exception ex) {
            log.error("Clear clipboard content exception:\n", ex);
        }
    }

    @Override
    public void setLocalClip(@NonNull ClipContent localClipContent) {
        log.trace("");
        // Equal content is not written again; failures go to the error listener if one is set,
        // otherwise to the log.
        if (!localClipContent.equals(getPrimaryClip())) {
            try {
                clipboardManager.setPrimaryClip(ClipContent.toClipData(localClipContent));
            } catch (Exception e) {
                if (errorListener != null) {
                    errorListener.onError(e);
                } else {
                    log.error("Set primary clipboard content exception:\n", e);
                }
            }
        }
    }

    @Override
    public void register(String sessionId, LocalClipListener ltr) {
        log.trace("sessionId:{}", sessionId);
        // A null id or listener is ignored, and the current clip is sent to the new listener
        // unless its label names this same session.
        if (sessionId != null && ltr != null) {
            localListeners.put(sessionId, ltr);
            if (sendEnabled) {
                ClipContent clipContent = getPrimaryClip();
                if (clipContent != null) {
                    if (!sessionId.equals(clipContent.getSessionId())) {
                        ltr.onClip(clipContent);
                    }
                }

                // Apply a remote clip that arrived before any session registered
                ClipContent remoteClipContent = null;
                synchronized (this) {
                    remoteClipContent = pendingRemoteClip;
                }
                if (remoteClipContent != null && !remoteClipContent.equals(clipContent)) {
                    setLocalClip(remoteClipContent);
                    synchronized (this) {
                        // Cleared only if no newer remote clip replaced it meanwhile, compared by
                        // reference.
                        if (remoteClipContent == pendingRemoteClip) {
                            pendingRemoteClip = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void unregister(String sessionId) {
        if (sessionId == null) return;
        localListeners.remove(sessionId);
    }

    @Override
    public void onRemoteClip(String sessionId, ClipContent remoteClipContent) {
        if (!receiveEnabled) {
            return;
        }

        // The prefix label records the sender, so notifyLocalChange skips that session when the
        // written clip returns as a local change.
        remoteClipContent = new ClipContent.ClipContentBuilder(
                ClipContent.addPrefix(sessionId), remoteClipContent).build();
        if (localListeners.size() <= 0) {
            synchronized (this) {
                pendingRemoteClip = remoteClipContent;
                log.info("Pending the remote clipboard:{}", sessionId);
            }
            return;
        }

        if (!remoteClipContent.equals(getPrimaryClip())) {
            log.debug("Copied to local clipboard from remote:{}", sessionId);

            setLocalClip(remoteClipContent);
            synchronized (this) {
                pendingRemoteClip = null;
            }
        }
    }

    @Nullable
    @Override
    public ClipContent getPrimaryClip() {
        // Returns null when there is no clip or reading fails, for example with a
        // SecurityException; errors are logged, not thrown.
        ClipContent localClipContent = null;
        try {
            if (clipboardManager.hasPrimaryClip()) {
                ClipData primaryClipData = clipboardManager.getPrimaryClip();
                if (primaryClipData != null) {
                    localClipContent = ClipContent.fromClipData(primaryClipData);
                }
            }
        } catch (SecurityException se) {
            log.error("Get local primary exception:\n", se);
        } catch (Exception ex) {
            log.error("Get local primary exception:\n", ex);
        }
        return localClipContent;
    }

    private void notifyLocalChange() {
        final ClipContent localClipContent = getPrimaryClip();
        log.debug("local:{}", localClipContent == null);

        if (localClipContent == null || localListeners.size() <= 0) {
            log.trace("Skip the local primary clipboard change, due to no tx or current primary clipboard is null");
            return;
        }

        // A clip without the prefix gives a null id, so every session receives it.
        final String localSessionId = localClipContent.getSessionId();
        for (String key : localListeners.keySet()) {
            LocalClipListener listener = localListeners.get(key);
            if (listener != null) {
                if (!key.equals(localSessionId)) {
                    listener.onClip(localClipContent);
                }
            }
        }
    }

    @Override
    public void release() {
        log.trace("");
        try {
            if (clipboardManager != null) {
                clipboardManager.removePrimaryClipChangedListener(this);
            }
        } catch (Exception ex) {
            // Ignore Exception
        }
    }
}
