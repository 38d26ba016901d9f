/*
 * Holds one selectable option: an int value and a label fixed at construction, an optional count
 * and enabled flag whose getters fall back to 0 and false when null, and a position that can
 * change.
 */
package com.galsario.remote.bean;

public class OptionEntry {
    public final int value;
    public final String label;
    public final Integer count;
    public final Boolean enabled;

    /**
     * The only field that can change after construction; it is 0 until setPosition is called.
     */
    private int position;

    public OptionEntry(final int value,
                       final String label,
                       final Integer count,
                       final Boolean enabled) {
        this.value = value;
        this.label = label;
        this.count = count;
        this.enabled = enabled;
    }

    public int getCount() {
        return null != count ? count : 0;
    }

    public boolean isEnabled() {
        return null != enabled ? enabled : false;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }
}
