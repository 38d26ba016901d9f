/*
 * Supplies a VideoPolicy; VideoEnginePolicy builds a new one on each call.
 */
package com.galsario.remote.video;

public interface VideoPolicyProvider {
    VideoPolicy getPolicy();
}
