/*
 * Holds a clipboard clip as a label, a set of MIME types and an ordered item list, and converts it
 * to and from Android ClipData. fromClipData reads the description and every item through
 * ClipContentBuilder, whose addItem also records each item's derived MIME type; toClipData
 * rebuilds ClipData with the first item creating it and the rest appended. A label of PREFIX plus
 * a session id marks where a clip came from, and getSessionId recovers that id. Equality covers
 * the label too, so the same items under different labels are different clips.
 */
package com.galsario.utils.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClipContent {

    public final String label;
    public final Set<String> mimeTypes;
    public final ArrayList<ClipItem> items;

    // Label prefix that tags clips received from a remote session
    public final static String PREFIX = "GALSARIO_";

    private final Logger log = LoggerFactory.getLogger("ST-Utils");

    /**
     * Null data or a missing description gives null, and a missing label becomes "clipboard". Each
     * item adds its own derived type after the description's types, so the set can hold types the
     * description never listed.
     */
    public static ClipContent fromClipData(ClipData clipData) {
        if (clipData == null) return null;
        final ClipDescription description = clipData.getDescription();
        if (description == null) return null;

        final String label = (description.getLabel() != null
                ? description.getLabel().toString() : "clipboard");
        final ClipContentBuilder clipContentBuilder = new ClipContentBuilder(label);

        for (int idx = 0; idx < description.getMimeTypeCount(); idx++) {
            clipContentBuilder.addMimeType(description.getMimeType(idx));
        }

        String text;
        String html;
        Uri uri;
        Intent intent;
        ClipData.Item item;
        for (int idx = 0; idx < clipData.getItemCount(); idx++) {
            item = clipData.getItemAt(idx);
            // getText returns a CharSequence that may be styled; only its characters are kept.
            text = (item.getText() == null ? null : item.getText().toString());
            html = item.getHtmlText();
            uri = item.getUri();
            intent = item.getIntent();

            clipContentBuilder.addItem(ClipItem.ofAll(
                    text,
                    html,
                    uri,
                    intent));
        }
        return clipContentBuilder.build();
    }

    public static String addPrefix(String sessionId) {
        return PREFIX + sessionId;
    }

    /**
     * The new object keeps the builder's own set and list rather than copies, so later add calls
     * on that builder also change it.
     */
    public ClipContent(ClipContentBuilder builder) {
        label = builder.label;
        mimeTypes = builder.mimeTypes;
        items = builder.items;
    }

    /**
     * The first item creates the ClipData and later ones are added in order, so an empty item list
     * leaves the result null.
     */
    public static ClipData toClipData(ClipContent clipContent) {
        ClipData clipData = null;
        ClipDescription description = new ClipDescription(clipContent.label,
                clipContent.getMimeTypes());
        for (int idx = 0; idx < clipContent.items.size(); idx++) {
            final ClipItem clipItem = clipContent.items.get(idx);
            final ClipData.Item item = new ClipData.Item(clipItem.text, clipItem.html,
                    clipItem.intent, clipItem.uri);
            if (idx == 0) {
                clipData = new ClipData(description, item);
            } else {
                clipData.addItem(item);
            }
        }
        return clipData;
    }

    public String[] getMimeTypes() {
        return this.mimeTypes.toArray(new String[0]);
    }

    /**
     * One clipboard item; mimeType is derived once here and takes part in equals and in the
     * builder's MIME set.
     */
    public static class ClipItem {
        public final String text;
        public final String html;
        public final Uri uri;
        public final Intent intent;
        public final String mimeType;

        private ClipItem(String text, String html, Uri uri, Intent intent) {
            this.text = text;
            this.html = html;
            this.uri = uri;
            this.intent = intent;

            // Priority is html, then uri, then intent, then plain, so a text-and-html item is
            // typed HTML and text alone is plain.
            if (html != null) {
                mimeType = ClipDescription.MIMETYPE_TEXT_HTML;
            } else if (uri != null) {
                mimeType = ClipDescription.MIMETYPE_TEXT_URILIST;
            } else if (intent != null) {
                mimeType = ClipDescription.MIMETYPE_TEXT_INTENT;
            } else {
                mimeType = ClipDescription.MIMETYPE_TEXT_PLAIN;
            }
        }

        public static ClipItem ofTextUriIntent(String text, Uri uri, Intent intent) {
            return new ClipItem(text, null, uri, intent);
        }

        public static ClipItem ofAll(String text, String html, Uri uri, Intent intent) {
            return new ClipItem(text, html, uri, intent);
        }

        public static ClipItem ofHtml(String text, String html) {
            return new ClipItem(text, html, null, null);
        }

        public static ClipItem ofIntent(Intent intent) {
            return new ClipItem(null, null, null, intent);
        }

        public static ClipItem ofText(String text) {
            return new ClipItem(text, null, null, null);
        }

        public static ClipItem ofUri(Uri uri) {
            return new ClipItem(null, null, uri, null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ClipItem item = (ClipItem) o;
            return Objects.equals(text, item.text) &&
                    Objects.equals(html, item.html) &&
                    Objects.equals(uri, item.uri) &&
                    Objects.equals(intent, item.intent) &&
                    Objects.equals(mimeType, item.mimeType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(text, html, uri, intent, mimeType);
        }

        @Override
        public String toString() {
            return "Item{" +
                    "text='" + text + '\'' +
                    ", html='" + html + '\'' +
                    ", uri=" + uri +
                    ", intent=" + intent +
                    '}';
        }
    }

    /**
     * Returns the first non-null text in item order, or "" when there are no items or none has
     * text.
     */
    public String getFirstText() {
        if (items.size() == 0){
            return "";
        }

        for (ClipItem item : items) {
            if (item.text != null) {
                return item.text;
            }
        }

        return "";
    }

    /**
     * "GALSARIO_abc" gives "abc". A label that is just the prefix splits to an empty array; the
     * throw is caught and null is returned. Labels without the prefix also give null.
     */
    public String getSessionId() {
        String sessionId = null;
        try {
            if (label.startsWith(PREFIX)) {
                // PREFIX has no regex special characters, so split matches it literally; a label
                // holding the prefix twice yields the text between the two.
                sessionId = label.split(PREFIX)[1];
            }
        } catch (Exception e) {
            log.error("error!:{}", e.getMessage(), e);
        }
        return sessionId;
    }

    /**
     * Used to skip clipboard writes that would change nothing; because the label counts, a
     * relabeled copy of the same items compares unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClipContent that = (ClipContent) o;
        return Objects.equals(label, that.label) &&
                Objects.equals(mimeTypes, that.mimeTypes) &&
                Objects.equals(items, that.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, mimeTypes, items);
    }

    @Override
    public String toString() {
        return "LocalClipContent{" +
                "label='" + label + '\'' +
                ", mimeType=" + mimeTypes +
                ", items=" + items +
                '}';
    }

    /**
     * The two-argument constructor copies another clip's types and items under a new label, which
     * is how a remote clip gets its session tag.
     */
    public static class ClipContentBuilder {
        private final String label;
        private final Set<String> mimeTypes;
        private final ArrayList<ClipItem> items;

        public ClipContentBuilder(String label) {
            this.label = label;
            this.mimeTypes = new HashSet<>();
            this.items = new ArrayList<>();
        }

        public ClipContentBuilder(String label, ClipContent clipContent) {
            this.label = label;
            this.mimeTypes = new HashSet<>(clipContent.mimeTypes);
            this.items = new ArrayList<>(clipContent.items);
        }

        public ClipContentBuilder addMimeType(String mimeType) {
            this.mimeTypes.add(mimeType);
            return this;
        }

        public ClipContentBuilder addItem(ClipItem item) {
            this.items.add(item);
            this.mimeTypes.add(item.mimeType);
            return this;
        }

        public ClipContent build() {
            return new ClipContent(this);
        }
    }
}
