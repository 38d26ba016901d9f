/*
 * Converts a channel JSON object into a Serializable channel model, replacing nullable numbers and
 * flags with 0 or false and rebuilding the technicians as Technician objects. Two comparators
 * order channels: NAME_COMPARATOR by the natural order of names, and HOME_FIRST_COMPARATOR by the
 * home flag, then the public flag, then the name. The caller of fromJson supplies the home flag,
 * and isPublic combines that flag with the channel id.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;

import com.galsario.braravik.json.BraravikChannelJson;
import com.galsario.braravik.json.BraravikTechnicianJson;
import com.galsario.remote.utils.NaturalOrderComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Serializable view of a BraravikChannelJson with null-safe defaults; whether it is home comes from
 * the caller, not the JSON.
 */
public class ServiceDeskChannel implements Serializable {
    /**
     * Each comparator keeps its own NaturalOrderComparator. Names are passed to it unchanged, so
     * its handling of null names decides where unnamed channels sort.
     */
    public static final Comparator<ServiceDeskChannel> NAME_COMPARATOR = new Comparator<ServiceDeskChannel>() {
        private final NaturalOrderComparator comparator = new NaturalOrderComparator();

        @Override
        public int compare(ServiceDeskChannel o1, ServiceDeskChannel o2) {
            return comparator.compare(o1.name, o2.name);
        }
    };
    /**
     * Worked order: a home channel sorts before everything else. Among non-home channels, those
     * whose id is UNSET (public) come before the rest, and ties fall back to name order. For
     * example, home "Z" comes first, then public "B", then non-public "A".
     */
    public static final Comparator<ServiceDeskChannel> HOME_FIRST_COMPARATOR = new Comparator<ServiceDeskChannel>() {
        private final NaturalOrderComparator comparator = new NaturalOrderComparator();

        @Override
        public int compare(ServiceDeskChannel o1, ServiceDeskChannel o2) {
            if (o1.home != o2.home) {
                return o1.home ? -1 : 1;
            } else if (o1.isPublic() != o2.isPublic()) {
                return o1.isPublic() ? -1 : 1;
            } else {
                return comparator.compare(o1.name, o2.name);
            }
        }
    };
    /**
     * Channel id value that makes a non-home channel count as public in isPublic.
     */
    public static final int UNSET = 0;
    /**
     * Boxed, so it keeps whatever the JSON id getter returns; isPublic unboxes it whenever the
     * channel is not home.
     */
    private Integer channelId;
    private String name;
    private String description;
    private int priority;
    private int status;
    private int supportSessionNumber;
    @NonNull
    private final List<Technician> technicians = new ArrayList<>();
    @NonNull
    private PermissionSet2 permission = new PermissionSet2();
    private boolean hasInQueueSession;
    private boolean defaultChannel;
    private boolean card;
    private boolean home;
    private boolean enabled;

    /**
     * Returns null for a null argument. The session count, status and priority fall back to 0, and
     * the in-queue and card flags fall back to false, when the JSON leaves them null.
     */
    public static ServiceDeskChannel fromJson(BraravikChannelJson channel, boolean home) {
        if (channel == null) {
            return null;
        }
        ServiceDeskChannel sdChannel = new ServiceDeskChannel();
        sdChannel.home = home;
        sdChannel.channelId = channel.getId();
        sdChannel.description = channel.getDesc();
        sdChannel.name = channel.getName();
        sdChannel.supportSessionNumber = channel.getSupportSessionNumber() == null ? 0 : channel.getSupportSessionNumber();
        if (channel.getUserPermission() != null) {
            sdChannel.permission = new PermissionSet2(channel.getUserPermission());
        }
        sdChannel.status = channel.getStatus() == null ? 0 : channel.getStatus();
        sdChannel.priority = channel.getPriority() == null ? 0 : channel.getPriority();
        // A null Boolean counts as false instead of being unboxed.
        sdChannel.hasInQueueSession = channel.getHasInQueueSession() != null && channel.getHasInQueueSession();
        sdChannel.defaultChannel = channel.isDefault();
        sdChannel.card = channel.getCard() != null && channel.getCard();
        // Each JSON technician becomes one Technician through the builder, in JSON order. A null
        // JSON list leaves the channel with an empty list.
        if (channel.getTechnicians() != null) {
            sdChannel.technicians.clear();
            for (BraravikTechnicianJson technician : channel.getTechnicians()) {
                sdChannel.technicians.add(new Technician.TechnicianBuilder().setTechnician(technician).build());
            }
        }
        return sdChannel;
    }

    public String getDescription() {
        return description;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public int getPriority() {
        return priority;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public int getSupportSessionNumber() {
        return supportSessionNumber;
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it alter this channel.
     */
    public List<Technician> getTechnicians() {
        return technicians;
    }

    @NonNull
    public PermissionSet2 getPermission() {
        return permission;
    }

    public boolean isCard() {
        return card;
    }

    /**
     * Depends on the default PermissionSet2 when the JSON carried no permission.
     */
    public boolean hasPermission() {
        return permission.hasBaseAccess();
    }

    public boolean isDefault() {
        return defaultChannel;
    }

    public boolean hasInQueue() {
        return hasInQueueSession;
    }

    public boolean isHome() {
        return home;
    }

    /**
     * Example: a non-home channel whose id is 0 is public, while a home channel is never public
     * whatever its id.
     */
    public boolean isPublic() {
        return !isHome() && channelId == UNSET;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
