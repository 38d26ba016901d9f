package com.galsario.remote.usb;

/**
 * An {@link AutoRedirectDevice} together with its burned flag
 */
public class AutoRedirectPair {
    public final AutoRedirectDevice device;
    /**
     * Starts false. markBurned() and markUnburned() can flip it any number of times.
     */
    private boolean burned;

    /**
     * Construct a {@link AutoRedirectPair} with given {@link AutoRedirectDevice}.
     * The burned flag defaults to false
     *
     * @param device the {@link AutoRedirectDevice} to be wrapped inside this {@link AutoRedirectPair}.
     */
    public AutoRedirectPair(AutoRedirectDevice device) {
        this.device = device;
    }

    /**
     * Mark the underlying device as burned
     */
    public void markBurned() {
        burned = true;
    }

    /**
     * Pending is the inverse of burned, so a newly built pair is pending.
     */
    public boolean isPending() {
        return !burned;
    }

    /**
     * Mark the underlying device as unburned
     */
    public void markUnburned() {
        burned = false;
    }

    @Override
    public String toString() {
        return "AutoRedirectPair{" +
                "device=" + device +
                ", burned=" + burned +
                '}';
    }
}
