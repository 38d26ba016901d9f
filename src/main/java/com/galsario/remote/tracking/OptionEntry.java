/*
 * Builds a type-4 tracking record of four optional client settings; validate adds no checks beyond
 * the parent's, and toString writes t=4 and the ol, ui, vq and rc pairs before the parent string.
 */
package com.galsario.remote.tracking;

public class OptionEntry extends SessionTrackingEntry {
    private final int type=4; // tracking type
    private Integer optionLevel;
    private Integer reconnectCount;
    private Integer uiMode;
    private Integer videoQuality;

    public OptionEntry(){super(false);}

    @Override
    public boolean validate() throws IllegalArgumentException {
        super.validate();
        return true;
    }

    public OptionEntry setOptionLevel(Integer optionLevel){
        this.optionLevel = optionLevel;
        return this;
    }

    public OptionEntry setReconnectCount(Integer reconnectCount) {
        this.reconnectCount = reconnectCount;
        return this;
    }

    public OptionEntry setUiMode(Integer uiMode) {
        this.uiMode = uiMode;
        return this;
    }

    public OptionEntry setVideoQuality(Integer videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }


    @Override
    public String toString() {
        // Unset fields still appear with empty values; with only uiMode 1 set, the output starts
        // t=4,ol=,ui=1,vq=,rc= and the parent string follows directly.
        String parentParams = super.toString();
        return "t="+                      type +
                ",ol="                + TrackingUtils.valueToParam(optionLevel) +
                ",ui="                + TrackingUtils.valueToParam(uiMode) +
                ",vq="                + TrackingUtils.valueToParam(videoQuality) +
                ",rc="                + TrackingUtils.valueToParam(reconnectCount) +
                parentParams;
    }
}
