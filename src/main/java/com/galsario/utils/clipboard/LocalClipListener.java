/*
 * Receives local clipboard clips that a channel forwards to one registered session.
 */
package com.galsario.utils.clipboard;

public interface LocalClipListener {
    void onClip(ClipContent clipContent);
}
