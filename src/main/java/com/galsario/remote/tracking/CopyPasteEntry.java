/*
 * Collects the fields of a type 22 tracking record: copy and paste counts, touch delays and header
 * levels for a streamer. It checks these fields and renders them as comma-separated key=value
 * pairs. Callers fill it through chained setters, each returning the same instance. They then call
 * validate, which runs the parent check and throws IllegalArgumentException on the first missing
 * value. toString writes the fields in a fixed key order and passes most values through
 * TrackingUtils.valueToParam, but the two touch delays through formatValue. It appends the
 * parent's toString output at the end.
 */
package com.galsario.remote.tracking;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CopyPasteEntry extends SessionTrackingEntry {

    /**
     * Record type written under the t key; it is a constant, so every instance reports 22.
     */
    private final int type = 22;

    private Integer streamerPlatform;   // sp

    private String streamerUid;         // sid

    private String streamerVersion;     // sv

    private String streamerOsVersion;       // so

    /**
     * Primitive counts hold 0 until set; validate treats 0 in both counts as missing.
     */
    private int copyPasteCount1;        // csr1

    private int copyPasteCount2;        // csr2

    /**
     * Boxed so an unset delay stays null, which toString then writes as 0.00 through formatValue.
     */
    private Float touchDelay1;          // tds1

    private Float touchDelay2;          // tds2

    /**
     * Neither level is checked by validate; an unset level holds 0 and is passed to valueToParam
     * like any other value.
     */
    private int headerHeightLevel;      // hhl

    private int headerSizeLevel;        // hsl

    public CopyPasteEntry() {
        super(true);
    }

    /**
     * The helper function to format the Float value with two decimals
     *
     * @param value The value to be formatted
     * @return the formatted value, "0.00" for null
     */
    public static String formatValue(Float value) {
        if (value == null) {
            return "0.00";
        }
        // A new DecimalFormat is built on each call, so no instance is shared between threads;
        // DecimalFormat is not thread-safe. The pattern always shows two decimal places and rounds
        // half-even: 1.5f gives "1.50" and 3f gives "3.00". The decimal separator is always a dot,
        // whatever the default locale.
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    @Override
    public boolean validate() throws IllegalArgumentException {
        // Parent checks run first, so a failure there is thrown before any field of this class is
        // looked at.
        super.validate();
        if (streamerPlatform == null) {
            throw new IllegalArgumentException("CopyPasteEntry missing the streamer platform");
        }
        if (streamerUid == null) {
            throw new IllegalArgumentException("CopyPasteEntry missing the streamer uid");
        }
        if (streamerVersion == null) {
            throw new IllegalArgumentException("CopyPasteEntry missing the streamer version");
        }
        if (streamerOsVersion == null) {
            throw new IllegalArgumentException("CopyPasteEntry missing the streamer os version");
        }
        // At least one count must be non-zero: csr1=0 with csr2=3 passes, while both 0 throws.
        // Negative counts are not refused here.
        if (copyPasteCount1 == 0 && copyPasteCount2 == 0) {
            throw new IllegalArgumentException("CopyPasteEntry missing the copy past count");
        }

        return true;
    }

    public CopyPasteEntry setHeaderHeightLevel(int headerHeightLevel) {
        this.headerHeightLevel = headerHeightLevel;
        return this;
    }

    public CopyPasteEntry setCopyPasteCount1(int copyPasteCount1) {
        this.copyPasteCount1 = copyPasteCount1;
        return this;
    }

    public CopyPasteEntry setTouchDelay1(Float touchDelay1) {
        this.touchDelay1 = touchDelay1;
        return this;
    }

    public CopyPasteEntry setCopyPasteCount2(int copyPasteCount2) {
        this.copyPasteCount2 = copyPasteCount2;
        return this;
    }

    public CopyPasteEntry setTouchDelay2(Float touchDelay2) {
        this.touchDelay2 = touchDelay2;
        return this;
    }

    public CopyPasteEntry setStreamerOsVersion(String streamerOsVersion) {
        this.streamerOsVersion = streamerOsVersion;
        return this;
    }

    public CopyPasteEntry setStreamerPlatform(Integer streamerPlatform) {
        this.streamerPlatform = streamerPlatform;
        return this;
    }

    public CopyPasteEntry setStreamerUid(String streamerUid) {
        this.streamerUid = streamerUid;
        return this;
    }

    public CopyPasteEntry setStreamerVersion(String streamerVersion) {
        this.streamerVersion = streamerVersion;
        return this;
    }

    public CopyPasteEntry setHeaderSizeLevel(int headerSizeLevel) {
        this.headerSizeLevel = headerSizeLevel;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        String headerString = super.toString();

        // Keys come out in this fixed order, the two touch delays bypass valueToParam, and the
        // text from super.toString() follows hsl with no comma added here before it.
        stringBuilder
                .append("t=").append(type).append(",")
                .append("sp=").append(TrackingUtils.valueToParam(streamerPlatform)).append(",")
                .append("sid=").append(TrackingUtils.valueToParam(streamerUid)).append(",")
                .append("sv=").append(TrackingUtils.valueToParam(streamerVersion)).append(",")
                .append("so=").append(TrackingUtils.valueToParam(streamerOsVersion)).append(",")
                .append("csr1=").append(TrackingUtils.valueToParam(copyPasteCount1)).append(",")
                .append("csr2=").append(TrackingUtils.valueToParam(copyPasteCount2)).append(",")
                .append("tds1=").append(formatValue(touchDelay1)).append(",")
                .append("tds2=").append(formatValue(touchDelay2)).append(",")
                .append("hhl=").append(TrackingUtils.valueToParam(headerHeightLevel)).append(",")
                .append("hsl=").append(TrackingUtils.valueToParam(headerSizeLevel))
                .append(headerString);

        return stringBuilder.
                toString();
    }
}
