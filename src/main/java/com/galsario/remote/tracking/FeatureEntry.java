/*
 * Builds a type-16 tracking record that carries the streamer's identity and a list of feature
 * items, each rendered as a small JSON-like object. Callers chain the setters and addFeature, call
 * validate, which throws on the first missing required field, and then call toString for the
 * comma-separated key=value form. The whole feature list travels URL-encoded inside a single ftu
 * value.
 */
package com.galsario.remote.tracking;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class FeatureEntry  extends SessionTrackingEntry {
    private final Logger logger = LoggerFactory.getLogger("ST-Tracking");
    private final int type=16; // tracking type
    private String streamerUid;
    private Integer streamerPlatform;
    private String streamerVersion;
    private String streamerOsVersion;

    /**
     * Created once and never reassigned; addFeature appends in call order and keeps duplicates, so
     * the serialized list has the same order.
     */
    private final List<FeatureItem> features = new ArrayList<>();

    public FeatureEntry() {super(true);}

    public static class FeatureItem{
        private int id;
        private int flags;
        private Integer defaultValue;

        public int getId() {return id;}
        public int getFlags() {return flags;}
        public Integer getDefaultValue(){return defaultValue;}

        public void setFlags(int flags) {this.flags = flags;}
        public void setId(int id) {this.id = id;}
        public FeatureItem setDefaultValue(Integer defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        /**
         * Writes {"id":N,"flg":N} and adds "def" only when a default is set; e.g. id 3 and flags 1
         * with no default give {"id":3,"flg":1}, and a default of 0 gives
         * {"id":3,"flg":1,"def":0}.
         */
        @Override
        public String toString() {
            StringBuffer temp = new StringBuffer();

            temp.append("{");
            temp.append("\"id\":"+id);
            temp.append(",\"flg\":"+flags);
            if(defaultValue!=null)
                temp.append(",\"def\":"+defaultValue);
            temp.append("}");

            return temp.toString();
        }
    }

    @Override
    public boolean validate() throws IllegalArgumentException {
        // Parent checks run first and their return value is ignored; only an exception from them
        // stops validation here.
        super.validate();

        if(streamerPlatform == null)
            throw new IllegalArgumentException("FeatureEntry missing the streamer platform");
        if(streamerUid == null)
            throw new IllegalArgumentException("FeatureEntry missing the streamer uid");
        if(streamerVersion == null)
            throw new IllegalArgumentException("FeatureEntry missing the streamer version");
        if(features == null)
            throw new IllegalArgumentException("FeatureEntry missing the streamer version");

        // The OS version is optional: a missing value is only logged, and the entry still
        // validates.
        if(streamerOsVersion == null)
            logger.warn("FeatureEntry missing the streamer Os version");

        return true;
    }

    public FeatureEntry addFeature(FeatureItem feature){
        features.add(feature);
        return this;
    }

    public FeatureEntry setStreamerOsVersion(String streamerOsVersion) {
        this.streamerOsVersion = streamerOsVersion;
        return this;
    }

    public FeatureEntry setStreamerPlatform(Integer streamerPlatform) {
        this.streamerPlatform = streamerPlatform;
        return this;
    }

    public FeatureEntry setStreamerUid(String streamerUid) {
        this.streamerUid = streamerUid;
        return this;
    }

    public FeatureEntry setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();
        String param=super.toString();
        temp.append("t=").append(type);
        temp.append(",sid=").append(TrackingUtils.valueToParam(streamerUid));
        temp.append(",sp=" ).append(TrackingUtils.valueToParam(streamerPlatform));
        temp.append(",sv=" ).append(TrackingUtils.valueToParam(streamerVersion));
        temp.append(",so=" ).append(TrackingUtils.valueToParam(streamerOsVersion));
        // ArrayList.toString joins the items inside brackets with ", ", and valueToParam
        // URL-encodes that text because a list is not a number; one item {"id":3,"flg":1} goes out
        // as the encoded form of [{"id":3,"flg":1}].
        temp.append(",ftu=" ).append(TrackingUtils.valueToParam(features));
        temp.append(param);

        return temp.toString();
    }
}
