/*
 * Models one section of the server list, identified by a name id and an icon id. The section holds
 * entries of four kinds: tags, managed tags, groups and schedules. Entries are built through
 * factory methods and sorted by type, then by name. They pass through two chained filters, one
 * keyed on the entry count and one on a search keyword.
 */
package com.galsario.remote.serverlist;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.file.datalist.ChainFilter;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ServerListGroup {
    /**
     * The type values also set the sort order: ItemComparator puts lower values first, so tags
     * come before managed tags, groups and schedules.
     */
    public static final int TYPE_TAG = 0;
    public static final int TYPE_MANAGED_TAG = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_SCHEDULE = 3;
    public final int nameId;
    public final int iconId;
    public final List<ServerListItem> items = new ArrayList<>();

    public ServerListGroup(int nameId, int iconId) {
        this.nameId = nameId;
        this.iconId = iconId;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }

    public static class ServerListItem {
        public final Integer tagId;
        public final String name;
        public final @ItemType
        int type;
        public final boolean manageable;

        /**
         * Set through setCount and read by EmptyGroupFilter. It defaults to 0, so an item whose
         * count is never set is treated as empty.
         */
        private int count;

        private ServerListItem(@ItemType int type, Integer tagId, String name, boolean manageable) {
            this.tagId = tagId;
            this.name = name;
            this.type = type;
            this.manageable = manageable;
        }

        public static ServerListItem ofTag(@NonNull String name) {
            // Plain tags carry no tag id and are never manageable.
            return new ServerListItem(TYPE_TAG, null, name, false);
        }

        public static ServerListItem ofManagedTag(@NonNull String name) {
            // Manageable only when the feature set has tag management both enabled and allowed.
            boolean manageable = FeatureViewModel.getInstance().getFeatureSet().isManageTagEnabled() && FeatureViewModel.getInstance().getFeatureSet().isManageTagAllowed();
            return new ServerListItem(TYPE_MANAGED_TAG, null, name, manageable);
        }

        public static ServerListItem ofGroup(@NonNull ServerItem group) {

            // GROUP and SCHEDULE take their manageability from the item. Any other kind becomes a
            // managed tag whose manageability comes from the feature flags.
            switch (group.kind) {
                case GROUP:
                    return new ServerListItem(ServerListGroup.TYPE_GROUP, group.id, group.name, group.isManageable());
                case SCHEDULE:
                    return new ServerListItem(ServerListGroup.TYPE_SCHEDULE, group.id, group.name, group.isManageable());
                default: {
                    boolean manageable = FeatureViewModel.getInstance().getFeatureSet().isManageTagEnabled() && FeatureViewModel.getInstance().getFeatureSet().isManageTagAllowed();
                    return new ServerListItem(ServerListGroup.TYPE_MANAGED_TAG, group.id, group.name, manageable);
                }
            }
        }

        public boolean matches(@Nullable Integer tagId, int type) {
            // Tag ids are compared null-safely, so two null ids match; the type must also be
            // equal.
            return ObjectsExt.nullSafeEquals(this.tagId, tagId) && this.type == type;
        }

        public ServerListItem setCount(int count) {
            this.count = count;
            return this;
        }

    }

    public static class EmptyGroupFilter extends ChainFilter<ServerListItem> {

        private boolean showEmpty;

        public EmptyGroupFilter(ChainFilter<ServerListItem> next) {
            super(next);
        }

        @Override
        protected boolean matches(@NonNull ServerListItem data) {
            // Matches items whose count is 0 or below, unless showEmpty is set; with showEmpty on,
            // nothing matches.
            return data.count <= 0 && !showEmpty;
        }

        public EmptyGroupFilter setShowEmpty(boolean showEmpty) {
            this.showEmpty = showEmpty;
            return this;
        }
    }


    public static class SearchFilter extends ChainFilter<ServerListItem> {

        private String key;

        public SearchFilter(ChainFilter<ServerListItem> next) {
            super(next);
        }

        @Override
        protected boolean matches(@NonNull ServerListItem data) {
            // An empty or null key never matches. Otherwise an item matches when its name does not
            // contain the key, ignoring case. Example: key "Lab" and name "lab-pc" give no match.
            // Locale.US keeps the lowercasing independent of the device locale.
            return !TextUtils.isEmpty(key) && !(data.name.toLowerCase(Locale.US).contains(key.toLowerCase(Locale.US)));
        }

        public SearchFilter setKeyword(String key) {
            this.key = key;
            return this;
        }
    }

    public static class ItemComparator implements Comparator<ServerListItem> {
        @Override
        public int compare(ServerListItem lhs, ServerListItem rhs) {
            if (lhs.type < rhs.type) {
                return -1;
            } else if (lhs.type > rhs.type) {
                return 1;
            }

            // When the types are equal, the order falls back to a null-aware comparison of names.
            return StringUtils.compareNullable(lhs.name, rhs.name);
        }
    }
}
