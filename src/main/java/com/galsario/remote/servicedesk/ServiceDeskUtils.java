/*
 * Static helpers for the service desk. They turn server JSON models into app models (channels,
 * sessions, a channel registry, calling cards) and filter and sort session lists in place. They
 * also reduce a URL to its scheme, host, port and parent path, and read team ids and the service
 * desk switch from feature and device policy objects. filterAndSortSessions is the combined entry:
 * it calls filterSessions and then sortSessions on the same list. Only the logger is shared, so
 * each result depends on the arguments alone.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;

import com.galsario.braravik.json.BraravikCallingCardJson;
import com.galsario.braravik.json.BraravikCallingCardListJson;
import com.galsario.braravik.json.BraravikChannelJson;
import com.galsario.braravik.json.BraravikChannelListJson;
import com.galsario.braravik.json.BraravikSSListJson;
import com.galsario.braravik.json.BraravikSupportSessionJson;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.utils.StringCompareUtils;
import com.galsario.remote.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskUtils {
    private static final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");

    public static void filterSessions(@NonNull List<SupportSession> data,
                                      @NonNull SessionFilter filter,
                                      @NonNull String userEmail) {

        //remove the unknown status.
        Iterator<SupportSession> iterator = data.iterator();
        // First pass: drops sessions whose display order is -1
        // (SessionFilter.STATUS_FLAG_UNKNOWN), using the iterator so removal is allowed mid-loop.
        // Null entries are skipped and stay in the list.
        while (iterator.hasNext()) {
            SupportSession session = iterator.next();
            if (session == null) {
                continue;
            }
            if (session.getDisplayOrder() == -1) {
                logger.warn("Filter the unsupported FilterStatus:{}, support session status:{}",
                        session.getDisplayOrder(),
                        session.getStatus());
                iterator.remove();
            }
        }

        // With no flag sets and no query nothing more is removed, but the first pass has already
        // run.
        if (filter.isEmpty() && StringUtils.isEmpty(filter.query)) {
            return;
        }

        // Walks backwards so a removal never shifts an element that is still to be visited. A
        // non-empty set demands a match and an empty set sets no limit, so a session stays only if
        // it passes every active check.
        for (int i = data.size() - 1; i >= 0; i--) {
            SupportSession session = data.get(i);
            if (session == null) {
                continue;
            }

            if (!filter.statuses.isEmpty()
                    && !filter.statuses.contains(session.getDisplayOrder())) {
                data.remove(session);
                continue;
            }

            if (!filter.types.isEmpty()
                    && !filter.types.contains(session.getChannelType())) {
                data.remove(session);
                continue;
            }

            if (!filter.channelIds.isEmpty()
                    && !filter.channelIds.contains(session.getChannelId())) {
                data.remove(session);
                continue;
            }

            // String.contains makes the query a case-sensitive substring match on the name.
            if (!StringUtils.isEmpty(filter.query)
                    && !session.getName().contains(filter.query)) {
                data.remove(session);
                continue;
            }

            // Selected roles are OR'ed. With roles {ROLE_FLAG_0, ROLE_FLAG_2}, a session stays if
            // equals2 finds its assignee email equal to userEmail, or if isCategory43 is true. It
            // is removed only when no selected role matches.
            if (!filter.roles.isEmpty()) {
                boolean isShow = false;
                if (filter.roles.contains(SessionFilter.ROLE_FLAG_0)) {
                    isShow = StringCompareUtils.equals2(userEmail, session.getAssigneeEmail());
                }
                if (filter.roles.contains(SessionFilter.ROLE_FLAG_1)) {
                    isShow = isShow || session.isCategory38();
                }
                if (filter.roles.contains(SessionFilter.ROLE_FLAG_2)) {
                    isShow = isShow || session.isCategory43();
                }
                if (filter.roles.contains(SessionFilter.ROLE_FLAG_3)) {
                    isShow = isShow || session.isCategory40();
                }
                if (!isShow) {
                    data.remove(session);
                }
            }
        }
    }

    public static void filterAndSortSessions(@NonNull List<SupportSession> data,
                                             @NonNull SessionFilter filter,
                                             @NonNull String email,
                                             @NonNull SessionSortOptions sorter){

        // Same guard as inside filterSessions, so with an empty filter and no query the display
        // order -1 pass is skipped as well and those sessions are kept.
        if (!filter.isEmpty() || !StringUtils.isEmpty(filter.query)) {
            filterSessions(data, filter, email);
        }

        if (data.size() <= 1) {
            return;
        }

        sortSessions(data, sorter);
    }

    public static String toBaseUrl(String url) {
        if (url == null) {
            return null;
        }

        if (url.isEmpty()) {
            return null;
        }

        try {
            String fullUrl = url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? url : "https://" + url;
            URL urlObject = new URL(fullUrl);
            String basePath = urlObject.getPath().replaceAll("/+$", "");
            int lastSlashIndex = basePath.lastIndexOf('/');
            if (lastSlashIndex >= 0) {
                basePath = basePath.substring(0, lastSlashIndex);
            }
            // URL.getPort returns -1 when no port is written, so only an explicit port is
            // appended.
            String domain =
                    urlObject.getProtocol() + "://" + urlObject.getHost() + (urlObject.getPort() == -1 ? "" :
                            ":" + urlObject.getPort());
            return domain + basePath;
        } catch (MalformedURLException e) {
            logger.error("getPinUrl MalformedURLException:\n", e);
        } catch (Exception e) {
            logger.error("getPinUrl Exception:\n", e);
        }

        return null;
    }

    /**
     * The user's member id (getTeamSessionLimit) or the team id (getTeamMemberLimit) that the service
     * desk requests and screens use, read from the "support_team" entry when checkTeamPermission
     * passes, and from "business_team" otherwise.
     */
    public static int getTeamSessionLimit(@NonNull FeatureManager featureManager) {
        String featureType = featureManager.checkTeamPermission("support_team",
                42, true) ? "support_team" : "business_team";
        return featureManager.getTeam(featureType).getTeamMemberId();
    }

    public static int getTeamMemberLimit(@NonNull FeatureManager featureManager) {
        // Same team choice as getTeamSessionLimit, so for an unchanged feature manager the member
        // id and the team id come from one team entry.
        String featureType = featureManager.checkTeamPermission("support_team",
                42, true) ? "support_team" : "business_team";
        return featureManager.getTeam(featureType).getTeamId();
    }

    public static boolean isServiceDeskEnabled(DevicePolicy devicePolicy) {
        // True only when the policy has a websocket section whose subscribable list contains
        // service_desk; a missing section or list counts as disabled.
        return devicePolicy.getWebsocket() != null && devicePolicy.getWebsocket().subscribable != null &&
                devicePolicy.getWebsocket().subscribable.contains("service_desk");
    }

    /**
     * Null in, null out; otherwise converts with the false flag that toChannels uses for every
     * channel except home.
     */
    public static ServiceDeskChannel toChannel(BraravikChannelJson serverJson) {
        if (serverJson == null) {
            return null;
        }

        return ServiceDeskChannel.fromJson(serverJson, false);
    }

    public static ChannelRegistry toSessionList(BraravikSSListJson serverJson) {
        ChannelRegistry channelRegistry = new ChannelRegistry();

        // A null response, or a null channel or session list, yields an empty registry rather than
        // null.
        if (serverJson == null || serverJson.getChannels() == null || serverJson.getSupportSessions() == null) {
            return channelRegistry;
        }

        // Indexes channels by id so each session can be given its channel's name. On duplicate ids
        // the later channel wins in the map, while every channel is still added to the registry.
        Map<Integer, BraravikChannelJson> channelMap = new HashMap<>();
        for (BraravikChannelJson channel : serverJson.getChannels()) {
            channelMap.put(channel.getId(), channel);
            channelRegistry.addChannel(ServiceDeskChannel.fromJson(channel, false));
        }

        for (BraravikSupportSessionJson serverSession : serverJson.getSupportSessions()) {
            SupportSession session = SupportSession.fromJson(serverSession);
            BraravikChannelJson channel = channelMap.get(session.getChannelId());
            // Sessions whose channel id matches no channel are still added, just without a channel
            // name.
            if (channel != null) {
                session.setChannelName(channel.getName());
            }
            channelRegistry.addSession(session);
        }

        return channelRegistry;
    }

    public static SupportSession toSession(BraravikSupportSessionJson serverJson) {
        return SupportSession.fromJson(serverJson);
    }

    public static List<CallingCard> toCallingCards(BraravikCallingCardListJson serverJson) {
        List<CallingCard> orderedCards = new ArrayList<>();
        // Returns an empty list for a null or empty response; otherwise cards keep the server's
        // order.
        if (serverJson == null || serverJson.getCards() == null || serverJson.getCards().isEmpty()) {
            return orderedCards;
        }

        for (BraravikCallingCardJson serverCard : serverJson.getCards()) {
            CallingCard card = CallingCard.fromJson(serverCard);
            orderedCards.add(card);
        }
        return orderedCards;
    }

    public static List<ServiceDeskChannel> toChannels(BraravikChannelListJson serverResponse) {
        List<ServiceDeskChannel> channels = new ArrayList<>();
        if (serverResponse == null) {
            return channels;
        }

        // Fixed order: the home channel first, converted with the true flag, then the private data
        // channel, then the listed channels in server order.
        ServiceDeskChannel home = ServiceDeskChannel.fromJson(serverResponse.getHome(), true);
        channels.add(home);
        ServiceDeskChannel privateData = ServiceDeskChannel.fromJson(serverResponse.getPrivateData(), false);
        channels.add(privateData);
        if (serverResponse.getChannels() != null) {
            for (BraravikChannelJson serverChannel : serverResponse.getChannels()) {
                ServiceDeskChannel channel = ServiceDeskChannel.fromJson(serverChannel, false);
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * Sorts data in place. Collections.sort is stable, so sessions that still compare equal keep
     * their input order.
     */
    public static void sortSessions(@NonNull List<SupportSession> data,
                             SessionSortOptions sorter) {

        if (data.size() < 2) {
            return;
        }
        List<SupportSession> supportSessions = data;

        final int sortBy = sorter.getSortBy();
        final int sortOrder = sorter.getSortOrder();

        Collections.sort(supportSessions, new Comparator<SupportSession>() {
            @Override
            public int compare(SupportSession s1, SupportSession s2) {
                int result = 0;
                // Picks the comparator from sortBy. An unknown sortBy leaves result 0, so only the
                // tie-break below orders the list.
                switch (sortBy) {
                    case SessionSortOptions.SORT_BY_0:
                        result = SupportSession.BY_NAME.compare(s1, s2);
                        break;
                    case SessionSortOptions.SORT_BY_1:
                        result = SupportSession.BY_SERVER_OS.compare(s1, s2);
                        break;
                    case SessionSortOptions.SORT_BY_2:
                        result = SupportSession.BY_STATE.compare(s1, s2);
                        break;
                    case SessionSortOptions.SORT_BY_3:
                        result = SupportSession.BY_STATE_LABEL.compare(s1, s2);
                        break;
                    default:
                        break;

                }
                // Descending negates only the primary comparison, and the tie-break runs after it,
                // so the tie-break is never flipped. Sorting by name descending, two sessions with
                // the same name are ordered by BY_STATE_LABEL(s2, s1), as in ascending. SORT_BY_3
                // gets no tie-break.
                if (SessionSortOptions.SORT_ORDER_DESC == sortOrder) {
                    result = -result;
                }

                // ties fall back to the reversed state-label order
                if (result == 0 && sortBy != SessionSortOptions.SORT_BY_3) {
                    result = SupportSession.BY_STATE_LABEL.compare(s2, s1);
                }

                return result;
            }
        });

    }

}
