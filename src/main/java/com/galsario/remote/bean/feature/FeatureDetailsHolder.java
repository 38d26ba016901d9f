/*
 * Holds one PlanDetail, which is a fixed record of a level number and six strings, all set once in
 * its constructor; the holder itself can be reassigned through setDetails.
 */
package com.galsario.remote.bean.feature;

public class FeatureDetailsHolder {
    /**
     * Null until setDetails is called; getDetails returns whatever was set last, null included.
     */
    private PlanDetail details;

    public PlanDetail getDetails() {
        return details;
    }

    public void setDetails(PlanDetail details) {
        this.details = details;
    }

    public static class PlanDetail {
        public final int level;
        public final String name;
        public final String title;
        public final String description;
        public final String url;
        public final String imageUrl;
        public final String footer;

        public PlanDetail(int level,
                          String name,
                          String title,
                          String description,
                          String url,
                          String imageUrl,
                          String footer) {
            this.level = level;
            this.name = name;
            this.title = title;
            this.description = description;
            this.url = url;
            this.imageUrl = imageUrl;
            this.footer = footer;
        }
    }

}
