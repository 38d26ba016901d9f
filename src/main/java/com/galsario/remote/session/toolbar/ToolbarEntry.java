/*
 * An immutable value object holding thirteen optional strings, built through a chained builder and
 * read back through the StreamStatus getters. Each getter returns exactly one field, and no two
 * getters share a field, but the builder setter names do not match the getter names. To find where
 * a value ends up, follow the field: for example, setTag is read by getConnectTime and setGroup by
 * getRemoteResolution. Any field that was never set reads back as null.
 */
package com.galsario.remote.session.toolbar;

public class ToolbarEntry implements StreamStatus {

    /**
     * Every setter stores its value and returns the same builder, so calls can be chained in any
     * order. Calling a setter twice keeps the last value.
     */
    public static class ToolbarEntryBuilder {
        private String title;
        private String subtitle;
        private String name;
        private String iconUrl;
        private String description;
        private String tooltip;
        private String hint;
        private String label;
        private String actionText;
        private String group;
        private String key;
        private String color;
        private String tag;

        public ToolbarEntryBuilder setGroup(String group) {
            this.group = group;
            return this;
        }

        /**
         * Each call makes a new entry from the builder's current values. One builder can therefore
         * produce several entries, and setters called after build do not change entries that
         * already exist.
         */
        public ToolbarEntry build() {
            return new ToolbarEntry(this);
        }

        public ToolbarEntryBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public ToolbarEntryBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public ToolbarEntryBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public ToolbarEntryBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public ToolbarEntryBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ToolbarEntryBuilder setColor(String color) {
            this.color = color;
            return this;
        }

        public ToolbarEntryBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ToolbarEntryBuilder setTooltip(String tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public ToolbarEntryBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public ToolbarEntryBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ToolbarEntryBuilder setActionText(String actionText) {
            this.actionText = actionText;
            return this;
        }

        public ToolbarEntryBuilder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }
    }

    /**
     * These are assigned once, in the private constructor, from the builder. An entry cannot
     * change after build.
     */
    private final String title;
    private final String subtitle;
    private final String name;
    private final String iconUrl;
    private final String description;
    private final String tooltip;
    private final String hint;
    private final String label;
    private final String actionText;
    private final String group;
    private final String key;
    private final String color;
    private final String tag;

    /**
     * Returns actionText, not title. The value from setTitle is read back through getFps, and
     * the value from setLabel through getStreamingQuality.
     */
    @Override
    public String getConnectionType() {
        return actionText;
    }

    @Override
    public String getConnectTime() {
        return tag;
    }

    @Override
    public String getLocalResolution() {
        // Holds the value passed to setIconUrl.
        return iconUrl;
    }

    @Override
    public String getRemoteServer() {
        // Holds the value passed to setHint.
        return hint;
    }

    @Override
    public String getVideoRate() {
        // Holds the value passed to setSubtitle.
        return subtitle;
    }

    @Override
    public String getLatency() {
        // Holds the value passed to setName.
        return name;
    }

    @Override
    public String getAudioRate() {
        // Holds the value passed to setKey.
        return key;
    }

    @Override
    public String getFps() {
        return title;
    }

    @Override
    public String getProtocol() {
        // Holds the value passed to setTooltip.
        return tooltip;
    }

    @Override
    public String getRemoteDevice() {
        // Holds the value passed to setDescription.
        return description;
    }

    @Override
    public String getRemoteResolution() {
        return group;
    }

    @Override
    public String getProtocolType() {
        // Holds the value passed to setColor.
        return color;
    }

    @Override
    public String getStreamingQuality() {
        return label;
    }


    /**
     * Private, so ToolbarEntryBuilder.build is the only way to create an entry. It copies all
     * thirteen builder fields one by one.
     */
    private ToolbarEntry(ToolbarEntryBuilder builder) {
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.name = builder.name;
        this.iconUrl = builder.iconUrl;
        this.description = builder.description;
        this.tooltip = builder.tooltip;
        this.hint = builder.hint;
        this.label = builder.label;
        this.actionText = builder.actionText;
        this.group = builder.group;
        this.key = builder.key;
        this.color = builder.color;
        this.tag = builder.tag;
    }


}
