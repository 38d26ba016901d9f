package app.businfo;

import androidx.annotation.NonNull;

/**
 * Info item with an icon, a title, a content text and a flag for showing the bus link.
 */
public class BusInfo {

    private int iconId;
    private String infoContent, infoTitle;
    private boolean showBusLink;

    /**
     * Strings are stored as given; the non-null marks are not checked here. id is stored as
     * iconId.
     */
    public BusInfo(int id, @NonNull String infoTitle, @NonNull String infoContent, @NonNull boolean showBusLink) {

        this.iconId = id;
        this.infoTitle = infoTitle;
        this.infoContent = infoContent;
        this.showBusLink = showBusLink;

    }

    public int getIconId() {
        return iconId;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public boolean isShowBusLink() {
        return showBusLink;
    }
}
