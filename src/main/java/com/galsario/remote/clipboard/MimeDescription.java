/*
 * Label and MIME-type list of a clip, serialized with Gson as the payload of a
 * FORMAT_MIME_DESCRIPTION record and parsed back by SessionClipData. Setters return this so calls
 * can be chained. mimeTypes stays null until the first accepted type is added, so readers must
 * handle null.
 */
package com.galsario.remote.clipboard;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mime Description for clipboard sharing
 */
public class MimeDescription {
    @SerializedName("version")
    private final int version;
    @SerializedName("label")
    private String label;
    @SerializedName("mimeTypes")
    private List<String> mimeTypes;

    /**
     * Objects built through this constructor carry version 1.
     */
    public MimeDescription() {
        version = 1;
    }

    public MimeDescription addMimeType(String mime) {
        // Types that StringUtils.isEmpty rejects are dropped without error. Duplicates are kept in
        // the order added.
        if (StringUtils.isEmpty(mime)) {
            return this;
        }

        if (mimeTypes == null) {
            mimeTypes = new ArrayList<>();
        }

        mimeTypes.add(mime);
        return this;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    public int getVersion() {
        return version;
    }

    public MimeDescription setLabel(String label) {
        this.label = label;
        return this;
    }
}
