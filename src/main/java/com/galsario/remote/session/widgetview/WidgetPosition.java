/*
 * Holds an immutable position and size for one kind of draggable on-screen control, made through
 * the nested builder. Values not set on the builder stay 0. A null view type is rejected when
 * build() runs, not when the builder is created. WidgetViewManager treats left == -1 as "no
 * explicit position, use the default placement".
 */
package com.galsario.remote.session.widgetview;

public class WidgetPosition {

    public enum ViewType {
        ARROWKEY,
        SCOLLBAR,
        MOUSELEFT,
        MOUSERIGHT
    }

    public final float top;
    public final float left;
    public final int width;
    public final int height;
    public final ViewType viewType;

    private WidgetPosition(WidgetViewInfoBuilder builder) {
        top = builder.top;
        left = builder.left;
        width = builder.width;
        height = builder.height;
        viewType = builder.viewType;
        // The fields are copied before this check, so a builder made with a null type fails only
        // at build(), with IllegalArgumentException.
        if (viewType == null) {
            throw new IllegalArgumentException("WidgetViewInfo's ViewType should not be null");
        }
    }

    /**
     * Each setter returns the builder for chaining; the type is fixed at construction and cannot
     * be changed afterwards.
     */
    static public class WidgetViewInfoBuilder {
        final private ViewType viewType;

        private float top;
        private float left;
        private int width;
        private int height;

        public WidgetViewInfoBuilder(ViewType viewType) {
            this.viewType = viewType;
        }

        public WidgetPosition build() {
            return new WidgetPosition(this);
        }

        public WidgetViewInfoBuilder setLeft(float left) {
            this.left = left;
            return this;
        }

        public WidgetViewInfoBuilder setTop(float top) {
            this.top = top;
            return this;
        }

        public WidgetViewInfoBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public WidgetViewInfoBuilder setHeight(int height) {
            this.height = height;
            return this;
        }
    }
}
