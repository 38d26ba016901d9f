/*
 * Computes a stream index (vid) from the flags enabled, multiMode and singleDisplay and the
 * optional displayId and fId, and matches keys against it. Instances are filled either through the
 * chained setters or through a Builder, and build copies the builder's matcher field by field.
 */
package com.galsario.remote.video;

/**
 * Picks a stream index from its flags. matchesVid matches a key against that index.
 */
@Deprecated
public class VideoStreamMatcher extends RemoteEventSink.NoOpRemoteEventSink {
    private boolean multiMode;
    private Integer displayId;
    private Integer fId;
    @Deprecated
    private boolean singleDisplay;
    private boolean enabled;

    @Override
    public boolean matchesVid(int key) {
        // Throws whenever getVid throws.
        return (getVid() == key);
    }

    @Override
    public int getVid() throws RuntimeException {
        // When disabled, the result is 0. In multi mode, singleDisplay gives 1, and a missing
        // displayId falls back to fId or throws if that is also null. Otherwise displayId is
        // returned, and a missing displayId throws outside multi mode.
        if (!enabled) return 0;

        if (multiMode) {
            if (singleDisplay) {
                return 1;
            }

            if (displayId == null) {
                if (fId != null) {
                    return fId;
                } else {
                    throw new RuntimeException("VideoStreamMatcher fId should not be null");
                }
            }
        } else  {
            if (displayId == null) {
                throw new RuntimeException("VideoStreamMatcher displayId should not be null in multi mode");
            }
        }
        return displayId;
    }


    @Deprecated
    public static class Builder {
        private final VideoStreamMatcher matcher;
        public Builder() {
            matcher = new VideoStreamMatcher();
        }

        public VideoStreamMatcher build() {
            return new VideoStreamMatcher(matcher);
        }

        public Builder setDisplayId(Integer display_id) {
            matcher.displayId = display_id;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            matcher.enabled = enabled;
            return this;
        }

        public Builder setMultiMode(boolean multi) {
            matcher.multiMode = multi;
            return this;
        }

        public Builder setSingleDisplay(boolean single) {
            matcher.singleDisplay = single;
            return this;
        }

        public Builder setFId(int fId) {
            matcher.fId = fId;
            return this;
        }

        public Builder(VideoStreamMatcher extra) {
            // The builder keeps the given matcher itself rather than a copy, so its setters change
            // that object.
            matcher = extra;
        }
    }

    /**
     * The returned Builder changes this very instance, while its build returns a separate copy.
     */
    public Builder builder() {
        return new Builder(this);
    }

    public VideoStreamMatcher setDisplayId(int id) {
        this.displayId = id;
        return this;
    }

    public VideoStreamMatcher setMultiMode(boolean multi) {
        this.multiMode = multi;
        return this;
    }

    public VideoStreamMatcher setFId(int fId) {
        // Only the first fId given here is kept, whereas Builder.setFId overwrites it.
        if (this.fId == null) {
            this.fId = fId;
        }
        return this;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    private VideoStreamMatcher() {
    }

    /**
     * Copies all five fields, so the copy no longer tracks changes to extra.
     */
    public VideoStreamMatcher(VideoStreamMatcher extra) {
        this.displayId = extra.displayId;
        this.fId = extra.fId;
        this.multiMode = extra.multiMode;
        this.singleDisplay = extra.singleDisplay;
        this.enabled = extra.enabled;
    }
}
