/*
 * Supplies the rolling file name for the DateRollingFileConfig base. It joins prefix, base name,
 * date, suffix and tag with the base's separator, then adds a two-digit index. The setters return
 * this for chaining and must be called before a name is built, since getRollingName reads the
 * fields at call time.
 */
package com.galsario.remote.video.recorder;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.rolling.DateRollingFileConfig;
import com.galsario.remote.utils.rolling.FileChecker;

public class RecordingFileNamePolicy  extends DateRollingFileConfig {

    private String prefix;
    private String suffix;
    private String tag;
    private int index2;

    private final String timeFormat = "yyyymmdd_HHmmss";

    /**
     * @param directoryRelative root folder
     */
    public RecordingFileNamePolicy(@Nullable String directoryRelative) {
        super(directoryRelative);
    }

    /**
     * @param directoryRelative root folder
     * @param name              root file name
     * @param extension         root file ext
     */
    @VisibleForTesting
    public RecordingFileNamePolicy(@Nullable String directoryRelative, @Nullable String name, @Nullable String extension, FileChecker checker) {
        super(directoryRelative, name, extension, checker);
    }

    @Override
    protected String getRollingName() {
        String rolling = "";

        if (!StringUtils.isEmpty(prefix)) {
            // Each optional part gets a separator only when something already precedes it, so an
            // unset prefix leaves no leading separator.
            rolling += StringUtils.isEmpty(rolling) ? prefix : separator + prefix;
        }

        if (!StringUtils.isEmpty(name)) {
            rolling += StringUtils.isEmpty(rolling) ? name : separator + name;
        }
        // The date is always appended with a separator before it, even when prefix and name are
        // both empty.
        rolling += separator + getDateString();

        if (!StringUtils.isEmpty(suffix)) {
            rolling += StringUtils.isEmpty(rolling) ? suffix : separator + suffix;
        }

        if (!StringUtils.isEmpty(tag)) {
            rolling += StringUtils.isEmpty(rolling) ? tag : separator + tag;
        }

        // The index is joined with a literal underscore, not the separator, and padded to at least
        // two digits: 3 becomes "_03", 123 becomes "_123".
        rolling += "_" + String.format("%02d", index2);

        String ext = getIndexString();

        // The base's index string is appended only when a tag is set. With no prefix, name, suffix
        // or tag and index 3, the name is separator, date, then "_03".
        if (!StringUtils.isEmpty(tag)) {
            rolling += StringUtils.isEmpty(rolling) ? ext : separator + ext;
        }
        return rolling;
    }

    public RecordingFileNamePolicy setIndex(int index) {
        this.index2 = index;
        return this;
    }

    public RecordingFileNamePolicy setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public RecordingFileNamePolicy setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RecordingFileNamePolicy setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

}
