/*
 * Entry point for clips arriving from a remote session, passed with that session's id.
 */
package com.galsario.utils.clipboard;

public interface RemoteClipListener {

    void onRemoteClip(String sessionId, ClipContent remoteClipContent);

}
