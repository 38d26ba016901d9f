/*
 * Contract for a clipboard sync channel: sessions register a LocalClipListener to receive local
 * clips, remote clips arrive through the inherited onRemoteClip, and separate switches turn
 * sending and receiving on or off. ChannelFactory lets callers obtain a channel without naming its
 * class.
 */
package com.galsario.utils.clipboard;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ClipboardChannel extends RemoteClipListener {

    interface ChannelFactory {
        ClipboardChannel create();
    }

    interface ErrorListener {
        void onError(Exception e);
    }

    void unregister(String sessionId);

    void register(String sessionId, LocalClipListener ltr);

    @Nullable
    ClipContent getPrimaryClip();

    void clear();

    void setLocalClip(@NonNull ClipContent localClipContent);

    void setReceiveEnabled(boolean enableReceiveRemote);

    void setErrorListener(ErrorListener listener);

    void setSendEnabled(boolean enableSendRemote);

    void release();

    /**
     * Each create call builds a new ClipboardSync on the stored context.
     */
    class DefaultChannelFactory implements ChannelFactory {

        private final Context context;

        public DefaultChannelFactory(Context context) {
            this.context = context;
        }

        @Override
        public ClipboardChannel create() {
            return new ClipboardSync(context);
        }
    }
}
