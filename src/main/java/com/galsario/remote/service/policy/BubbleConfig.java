/*
 * Stores three nullable flags for bubble display, mapped to JSON keys. The chainable setters
 * return this so calls can be strung together. copyFrom overwrites all three from another config,
 * and equals and hashCode compare the same three fields.
 */
package com.galsario.remote.service.policy;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class BubbleConfig implements Cloneable {
    /**
     * Boxed Boolean, so null stays distinct from false and is carried through copyFrom and
     * compared by equals as its own value.
     */
    @SerializedName("show_remote_bubble")
    public Boolean showRemoteBubble;

    @SerializedName("show_file_bubble")
    public Boolean showFileBubble;

    @SerializedName("show_cmpt_bubble")
    public Boolean showCmptBubble;

    /**
     * Copies nulls as well, so a source with showFileBubble null clears this config's value. A
     * null source is ignored.
     */
    public void copyFrom(@Nullable BubbleConfig another) {
        if (null == another) return;
        showRemoteBubble = another.showRemoteBubble;
        showFileBubble = another.showFileBubble;
        showCmptBubble = another.showCmptBubble;
    }

    public BubbleConfig setShowCmptBubble(Boolean showCmptBubble) {
        this.showCmptBubble = showCmptBubble;
        return this;
    }

    public BubbleConfig setShowFileBubble(Boolean showFileBubble) {
        this.showFileBubble = showFileBubble;
        return this;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the three Boolean references, which are immutable, so clone and
        // original change independently.
        return super.clone();
    }

    public BubbleConfig setShowRemoteBubble(Boolean showRemoteBubble) {
        this.showRemoteBubble = showRemoteBubble;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BubbleConfig that = (BubbleConfig) o;
        return nullSafeEquals(showRemoteBubble, that.showRemoteBubble) &&
                nullSafeEquals(showFileBubble, that.showFileBubble) &&
                nullSafeEquals(showCmptBubble, that.showCmptBubble);
    }

    @Override
    public int hashCode() {
        return deepHashCodeOf(showRemoteBubble,
                showFileBubble,
                showCmptBubble);
    }
}
