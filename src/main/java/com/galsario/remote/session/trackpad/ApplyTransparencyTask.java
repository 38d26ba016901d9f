package com.galsario.remote.session.trackpad;

/**
 * Applies the trackpad's stored mouse-button transparency (posted, so a run of changes applies
 * once).
 */
class ApplyTransparencyTask implements Runnable {
    private final Trackpad trackpad;

    ApplyTransparencyTask(Trackpad trackpad) {
        this.trackpad = trackpad;
    }

    @Override
    public void run() {
        trackpad.applyTransparency();
    }
}
