package com.galsario.remote.serverlist;

import androidx.annotation.NonNull;

import com.galsario.file.datalist.ChainFilter;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.SortedLinkedHashMap;

import java.util.Comparator;

/**
 * A section of the computer list: the default group, a tag group or a schedule, with the
 * computers it holds keyed by their group name (the list key of a computer).
 */
public class ServerItem {

    public enum ServerItemKind {
        DEFAULT_GROUP,
        GROUP,
        SCHEDULE
    }

    public final ServerItemKind kind;
    /** The tag id of a group or the schedule id of a schedule; null for the default group. */
    public final Integer id;
    public final String label;
    public final String name;
    /** The schedule's time slot text. */
    public final String title;
    public final int count;
    public final int timeslotId;
    private final int position;
    private final boolean enabled;
    public SortedLinkedHashMap<String, ServerItem2> items = new SortedLinkedHashMap<>();
    /** How many items a filtered copy shows; -1 until a filter sets it. */
    public int itemCount = -1;
    private boolean checked;

    private ServerItem(Builder builder) {
        kind = builder.kind;
        id = builder.id;
        label = builder.label;
        name = builder.name;
        title = builder.time;
        count = builder.count;
        timeslotId = builder.timeslotId;
        position = builder.position;
        enabled = builder.enabled;
    }

    public static ServerItem defaultGroup() {
        return new Builder().setKind(ServerItemKind.DEFAULT_GROUP).build();
    }

    /**
     * A copy with the same header and no items, for a filtered view of this group.
     */
    public static ServerItem copyOf(@NonNull ServerItem other) {
        ServerItem copy = new Builder().setKind(other.kind).setId(other.id).setLabel(other.label).setName(other.name)
                .setTime(other.title).setCount(other.count).setTimeslotId(other.timeslotId)
                .setPosition(other.position).setEnabled(other.enabled).build();
        copy.checked = other.checked;
        return copy;
    }

    /**
     * The key under which the list remembers this section's collapsed state.
     */
    public String getGroupTag() {
        return kind + ":" + id;
    }

    public String getTitle() {
        return kind == ServerItemKind.SCHEDULE ? name : label;
    }

    public int getPosition() {
        return position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Tags and schedules can be renamed or deleted; the default group cannot.
     */
    public boolean isManageable() {
        return kind != ServerItemKind.DEFAULT_GROUP && enabled;
    }

    public boolean isSelectable() {
        return enabled || kind == ServerItemKind.DEFAULT_GROUP;
    }

    /**
     * A schedule shows how many of its pooled computers are in use.
     */
    public boolean isCountVisible() {
        return kind == ServerItemKind.SCHEDULE;
    }

    public static class Builder {
        private ServerItemKind kind = ServerItemKind.GROUP;
        private Integer id;
        private String label;
        private String name;
        private String time;
        private int count;
        private int timeslotId;
        private int position;
        private boolean enabled = true;

        public Builder setKind(ServerItemKind kind) {
            this.kind = kind;
            return this;
        }

        public Builder setId(Integer id) {
            this.id = id;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setTime(String time) {
            this.time = time;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setTimeslotId(int timeslotId) {
            this.timeslotId = timeslotId;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ServerItem build() {
            return new ServerItem(this);
        }
    }

    /**
     * The default group first, then by position, then by title.
     */
    public static class GroupComparator implements Comparator<ServerItem> {
        @Override
        public int compare(ServerItem a, ServerItem b) {
            if (a.kind != b.kind && (a.kind == ServerItemKind.DEFAULT_GROUP || b.kind == ServerItemKind.DEFAULT_GROUP)) {
                return a.kind == ServerItemKind.DEFAULT_GROUP ? -1 : 1;
            }
            if (a.position != b.position) {
                return Integer.compare(a.position, b.position);
            }
            String ta = a.getTitle() == null ? "" : a.getTitle();
            String tb = b.getTitle() == null ? "" : b.getTitle();
            return ta.compareToIgnoreCase(tb);
        }
    }

    /**
     * Matches (hides) the groups that are not the chosen one. A schedule is chosen by schedule
     * mode and id; in group mode every group except schedules shows unless an id is chosen.
     */
    public static class GroupMatcher extends ChainFilter<ServerItem> {
        private ServerItemKind kind;
        private Integer id;

        public GroupMatcher(ChainFilter<ServerItem> next) {
            super(next);
        }

        public GroupMatcher byGroup(ServerItemKind kind, Integer id) {
            this.kind = kind;
            this.id = id;
            return this;
        }

        @Override
        protected boolean matches(@NonNull ServerItem group) {
            if (kind == ServerItemKind.SCHEDULE) {
                return group.kind != ServerItemKind.SCHEDULE || (id != null && !id.equals(group.id));
            }
            if (group.kind == ServerItemKind.SCHEDULE) {
                return true;
            }
            return id != null && !ObjectsExt.nullSafeEquals(id, group.id);
        }
    }

    /**
     * Matches (hides) empty groups unless they are to be shown.
     */
    public static class GroupFilter extends ChainFilter<ServerItem> {
        private boolean showEmpty;

        public GroupFilter(ChainFilter<ServerItem> next) {
            super(next);
        }

        public GroupFilter showEmptyGroups(boolean showEmpty) {
            this.showEmpty = showEmpty;
            return this;
        }

        @Override
        protected boolean matches(@NonNull ServerItem group) {
            return !showEmpty && (group.items == null || group.items.isEmpty());
        }
    }
}
