/*
 * Holds the criteria a session list is filtered by: four sets of integer flags (status, role,
 * channel type, channel id) plus a free-text query. The set fields are final and change only in
 * place, through the set*Filter methods, clear and copyFrom, so outside references to them stay
 * current. ServiceDeskUtils.filterSessions reads them and treats an empty set as no limit. It
 * skips filtering when isEmpty is true and the query is empty.
 */
package com.galsario.remote.servicedesk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionFilter {

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD,  ElementType.METHOD, ElementType.PARAMETER})
    public @interface RoleFlag {}

    /**
     * filterSessions ORs the role flags. 0 matches sessions whose assignee email equals the user's
     * email; 1, 2 and 3 match isCategory38, isCategory43 and isCategory40.
     */
    public static final int ROLE_FLAG_0 = 0;
    public static final int ROLE_FLAG_1 = 1;
    public static final int ROLE_FLAG_2 = 2;
    public static final int ROLE_FLAG_3 = 3;

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD,  ElementType.METHOD, ElementType.PARAMETER})
    public @interface StatusFlag {}

    /**
     * Matched against each session's display order.
     */
    public static final int STATUS_FLAG_0 = 0;
    public static final int STATUS_FLAG_1 = 1;
    public static final int STATUS_FLAG_2 = 2;
    public static final int STATUS_FLAG_3 = 3;
    public static final int STATUS_FLAG_4 = 4;

    /**
     * filterSessions removes sessions with this display order before it applies any other flag.
     */
    public static final int STATUS_FLAG_UNKNOWN = -1;

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD,  ElementType.METHOD, ElementType.PARAMETER})
    public @interface TypeFlag {}

    public static final int TYPE_FLAG_0 = 0;
    public static final int TYPE_FLAG_1 = 1;
    public static final int TYPE_FLAG_2 = 2;
    public static final int TYPE_FLAG_3 = 3;
    public static final int TYPE_FLAG_4 = 4;
    public static final int TYPE_FLAG_5 = 5;



    public final HashSet<Integer> statuses;

    public final HashSet<Integer> roles;

    public final HashSet<Integer> types;

    public final HashSet<Integer> channelIds;

    public String query;

    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    public SessionFilter() {
        statuses = new HashSet<>();
        roles = new HashSet<>();
        types = new HashSet<>();
        channelIds = new HashSet<>();
    }

    /**
     * Checking adds the value and unchecking removes it. Either is a no-op when the set is already
     * in that state.
     */
    private void setFlag(HashSet<Integer> flags, int value, boolean check) {
        if (check) {
            flags.add(value);
        } else {
            flags.remove(value);
        }
    }

    /**
     * Equal sizes plus containsAll in one direction mean the sets are equal: {0,2} and {2,0}
     * match, while {0} and {0,1} differ in size. query is not compared, so filters that differ
     * only in query count as the same.
     */
    public static boolean isSameFilter(SessionFilter f1, SessionFilter f2) {
        if (f1 == f2) {
            return true;
        }

        if (f1 == null || f2 == null) {
            return false;
        }

        return (f1.statuses.size() == f2.statuses.size())
                && (f1.roles.size() == f2.roles.size())
                && (f1.types.size() == f2.types.size())
                && (f1.channelIds.size() == f2.channelIds.size())
                && (f1.statuses.containsAll(f2.statuses))
                && (f1.roles.containsAll(f2.roles))
                && (f1.types.containsAll(f2.types))
                && (f1.channelIds.containsAll(f2.channelIds));
    }

    /**
     * Empties the four sets but leaves query as it is.
     */
    public void clear() {
        statuses.clear();
        roles.clear();
        types.clear();
        channelIds.clear();
    }

    public void setChannelFilter(int flag, boolean check) {
        setFlag(channelIds, flag, check);
    }

    public void setTypeFilter(int flag, boolean check) {
        setFlag(types, flag, check);
    }

    public void setStatusFilter(int flag, boolean check) {
        setFlag(statuses, flag, check);
    }

    public void setRoleFilter(int flag, boolean check) {
        setFlag(roles, flag, check);
    }

    /**
     * Copies contents rather than sharing sets, so later changes to from do not reach this filter;
     * unlike clear, this also takes over query.
     */
    public void copyFrom(SessionFilter from) {
        statuses.clear();
        statuses.addAll(from.statuses);

        roles.clear();
        roles.addAll(from.roles);

        types.clear();
        types.addAll(from.types);

        channelIds.clear();
        channelIds.addAll(from.channelIds);

        query = from.query;
    }

    /**
     * Ignores query; filterSessions checks the query separately.
     */
    public boolean isEmpty() {
        return statuses.isEmpty()
                && roles.isEmpty()
                && types.isEmpty()
                && channelIds.isEmpty();
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
