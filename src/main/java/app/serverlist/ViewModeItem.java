/*
 * A view-mode entry pairing a fixed ViewMode with an int resId, both set once at construction. The
 * checked and enabled flags can be changed through setters that return this, so calls can be
 * chained.
 */
package app.serverlist;

import androidx.annotation.NonNull;

public class ViewModeItem {

    private final ViewMode type;

    private final int resId;

    /**
     * New items start unchecked and enabled until the setters change them.
     */
    private boolean checked;
    private boolean enabled = true;

    public ViewModeItem(@NonNull ViewMode type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    public ViewMode getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ViewModeItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public ViewModeItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public enum ViewMode {
        VP_COMPUTER,
        VP_GROUP,
        VP_COMPACT,

        VP_SHOW_OFFLINE,
        VP_SHOW_DEVICE_NAME,
        VP_SHOW_LOGON_USER,
        VP_COLLAPSE_ALL,
        VP_EXPAND_ALL,
        VP_SHOW_NOTES,
        VP_SHOW_FAVORITES_ONLY,
        VP_SHOW_DOMAIN
    }
}
