/*
 * Typed listener bases for session messages: each nested abstract class passes its fixed
 * SessionMessage.MessageType to the protected constructor and declares the callback that a handler
 * for that kind must implement. A dispatcher can compare the public type field with an incoming
 * message's type before calling the matching method.
 */
package com.galsario.remote.session.mvp.presenter;

import com.galsario.remote.bean.SessionMessage;

public abstract class SessionEvent
{
    /**
     * Set once by each subclass constructor to CHAT, CURSOR, FILE_TRANS, PROFILE or CLIPBOARD.
     */
    public final SessionMessage.MessageType type;

    protected SessionEvent( SessionMessage.MessageType type )
    {
        this.type = type;
    }


    public static abstract class ChatEvent extends SessionEvent
    {
        public ChatEvent()
        {
            super(SessionMessage.MessageType.CHAT);
        }

        public abstract void onChatMessage( SessionMessage.ChatMessage message );
    }

    public static abstract class CursorEvent extends SessionEvent
    {
        public CursorEvent()
        {
            super(SessionMessage.MessageType.CURSOR);
        }

        public abstract void onCursorEvent( SessionMessage.CursorMessage cursor );

    }

    /**
     * The only kind here with two callbacks, one for status updates and one for the start of a
     * transfer, both keyed to FILE_TRANS.
     */
    public static abstract class FileTransferEvent extends SessionEvent
    {
        public FileTransferEvent()
        {
            super(SessionMessage.MessageType.FILE_TRANS);
        }

        public abstract void onFileTransferStatus( SessionMessage.FileTransferMessage transfer );

        public abstract void onFileTransferStart( SessionMessage.FileTransferMessage transfer );

    }

    public static abstract class ProfileEvent extends SessionEvent
    {
        public ProfileEvent()
        {
            super(SessionMessage.MessageType.PROFILE);
        }

        public abstract void onProfileEvent( SessionMessage.ProfileMessage event );
    }

    public static abstract class ClipboardEvent extends SessionEvent
    {
        public ClipboardEvent()
        {
            super(SessionMessage.MessageType.CLIPBOARD);
        }

        public abstract void onClipboardEvent( SessionMessage.ProfileMessage event );
    }

}
