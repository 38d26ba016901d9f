/*
 * A File paired with a storage type and a first-level flag, all fixed at construction. A selection
 * flag is the only state that can change afterwards.
 */
package app.serverlist;

import androidx.annotation.NonNull;

import java.io.File;

public class StorageVolume {
    public enum StorageType {
        SDCARD,
        INTERNAL,
        NORMAL
    }
    private File file;
    private boolean firstLevel;
    private StorageType type;
    /**
     * Starts false; the constructor does not set it.
     */
    private boolean selected = false;
    public StorageVolume(@NonNull File file, boolean isFirstLevel, StorageType type) {
        this.file = file;
        this.firstLevel = isFirstLevel;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public StorageType getType() {
        return type;
    }

    public boolean isFirstLevel() {
        return firstLevel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
