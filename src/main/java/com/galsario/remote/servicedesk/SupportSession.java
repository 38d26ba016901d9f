/*
 * Holds one support session, built from the server's JSON by fromJson or refreshed in place by
 * updateFromJson, and otherwise edited through setters that return this for chaining. computeState
 * derives the state code from the status text and from whether a server and an assignee are set.
 * copyFromJson recomputes it, but no setter does. After changing status, serverId or assigneeId,
 * callers must call updateState. Until they do, the is* checks, getServerOs, getStateLabel,
 * getDisplayOrder and the state comparators keep using the old value.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;

import com.galsario.braravik.Platform;
import com.galsario.braravik.json.BraravikServiceDeskQuestionNaireJson;
import com.galsario.braravik.json.BraravikSupportSessionJson;
import com.galsario.http.utils.UrlUtils;
import com.galsario.remote.session.channel.AckResultChecks;
import com.galsario.remote.utils.DateTimeUtils;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Serializing an instance also requires PermissionSet and QuestionItem, which sit in non-transient
 * fields, to be Serializable.
 */
public class SupportSession implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int channelId;
    private String kind;
    private int category;
    private String code;
    private String name;
    private int priority;
    private String expiresAt;
    private String status; // open|closed|deleted|expired|postponed
    private String statusSince;

    private int assigneeId;
    private String assigneeEmail;
    private String assignedAt;
    private int assistant1Id;
    private String assistant1Email;
    private int assistant1Mode;
    private int assistant2Id;
    private String assistant2Email;
    private int assistant2Mode;
    private int serverId;
    private String serverName;
    private int serverOs;
    private String associatedAt;
    @NonNull
    private PermissionSet acquiredPermission = new PermissionSet();
    private String unattendedUntil;
    private int requestingPermissionId;
    private String onlineSince;
    private boolean osLogonNow;
    private String offlineSince;
    private String comment;
    private String supportPortalLink;
    private String cardName;
    private String createdBy;
    private String createdAt;
    private String updatedAt;
    private String customerName;
    private String customerIssue;
    /**
     * Cached result of computeState, one of the STATE_ constants; the setters never update it.
     */
    private int state;
    private long unsolvedEvents;
    private String connectedSince;
    private String channelName;
    /**
     * Null rather than empty when the JSON has no questionnaires. It is assigned only when
     * questionnaires exist, so an updateFromJson without them keeps the previous list.
     */
    private List<QuestionItem> customFieldBeans;
    private String sourceName;

    /**
     * These numbers set the order used by BY_STATE and are the cases switched on by getStateLabel
     * and getDisplayOrder.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_CLOSED = 2;
    public static final int STATE_EXPIRED = 3;
    public static final int STATE_PENDING_ASSIGNMENT = 4;
    public static final int STATE_OPEN_UNSERVED = 5;
    public static final int STATE_DELETED = 6;
    public static final int STATE_POSTPONED = 7;
    /**
     * Status strings are compared after lower-casing, so any letter case from the server matches.
     */
    public static final String STATUS_OPEN = "open";
    public static final String STATUS_EXPIRED = "expired";
    public static final String STATUS_POSTPONED = "postponed";
    public static final String STATUS_CLOSED = "closed";
    public static final String STATUS_DELETED = "deleted";

    /**
     * A null json gives null rather than an empty session.
     */
    public static SupportSession fromJson(BraravikSupportSessionJson json) {
        if (json == null) return null;
        SupportSession bean = new SupportSession();
        copyFromJson(bean, json);
        return bean;
    }

    /**
     * Overwrites every field except channelName, which only setChannelName sets, and
     * customFieldBeans, which is replaced only when questionnaires are present. json must not be
     * null.
     */
    private static void copyFromJson(@NonNull SupportSession bean, BraravikSupportSessionJson json) {
        bean.id = json.getId();
        bean.channelId = json.getChannelId();
        bean.kind = json.getKind();
        bean.category = json.getCategory();
        bean.code = json.getCode();
        bean.name = json.getName();
        bean.priority = json.getPriority();
        bean.expiresAt = json.getExpiresAt();
        bean.status = json.getStatus();
        bean.statusSince = json.getStatusSince();

        bean.assigneeId = json.getAssigneeId();
        bean.assigneeEmail = json.getAssigneeEmail();
        bean.assignedAt = json.getAssignedAt();
        bean.assistant1Id = json.getAssistant1Id();
        bean.assistant1Email = json.getAssistant1Email();
        bean.assistant1Mode = json.getAssistant1Mode();
        bean.assistant2Id = json.getAssistant2Id();
        bean.assistant2Email = json.getAssistant2Email();
        bean.assistant2Mode = json.getAssistant2Mode();
        bean.serverName = json.getServerName();
        bean.serverId = json.getServerId();
        // Stores the Platform id mapped from the JSON's legacy OS id, not the raw JSON value.
        bean.serverOs = Platform.fromLegacyId(json.getServerOs()).platformId;
        bean.associatedAt = json.getAssociatedAt();
        bean.acquiredPermission = new PermissionSet(json.getAcquiredPermission());
        bean.unattendedUntil = json.getUnattendedUntil();
        bean.requestingPermissionId = json.getRequestingPermissionId();
        bean.onlineSince = json.getOnlineSince();
        bean.osLogonNow = json.isOsLogonNow();
        bean.offlineSince = json.getOfflineSince();
        bean.comment = json.getComment();
        bean.supportPortalLink = json.getSupportPortalLink();
        bean.cardName = json.getCardName();
        bean.createdBy = json.getCreatedBy();
        bean.createdAt = json.getCreatedAt();
        bean.updatedAt = json.getUpdatedAt();
        bean.customerName = json.getCustomerName();
        bean.customerIssue = json.getCustomerIssue();
        // Must come after status, serverId and assigneeId are copied, since computeState reads
        // those fields.
        bean.state = computeState(bean);
        bean.unsolvedEvents = json.getUnsolvedEvents();
        bean.connectedSince = json.getConnectedSince();
        List<BraravikServiceDeskQuestionNaireJson> qnaires = json.getQuestionnaires();
        if (qnaires != null && qnaires.size() > 0) {
            bean.customFieldBeans = new ArrayList<>();
            for (BraravikServiceDeskQuestionNaireJson questionNaireJson : qnaires) {
                // Questions are kept in the order the JSON lists them; their order value is stored
                // but not used for sorting here.
                QuestionItem questionItem = new QuestionItem(questionNaireJson.getOrder(), questionNaireJson.getQuestion(), questionNaireJson.getAnswer());
                bean.customFieldBeans.add(questionItem);
            }
        }
        bean.sourceName = json.getSourceName();
    }

    /**
     * Terminal statuses are checked first, then open sessions are split by server and assignee.
     * Example: status OPEN with serverId 12 and assigneeId 0 lower-cases to open, has a server but
     * no assignee, and gives STATE_PENDING_ASSIGNMENT, 4. A null or unlisted status gives
     * STATE_UNKNOWN.
     */
    public static int computeState(@NonNull SupportSession bean) {
//            0: Unknown
//            1: Active
//            2: Closed
//            3: Expired
//            4: Pending Assignment
//            5: Open+Unserved
//          Unknown: All other cases
        String lctStat = (bean.status!=null) ? bean.status.toLowerCase() : null;
        if (STATUS_CLOSED.equals(lctStat)) {
            return STATE_CLOSED;
        } else if (STATUS_EXPIRED.equals(lctStat)) {
            return STATE_EXPIRED;
        } else if (STATUS_DELETED.equals(lctStat)) {
            return STATE_DELETED;
        } else if(STATUS_POSTPONED.equals(lctStat)){
            return STATE_POSTPONED;
        }else if(STATUS_OPEN.equals(lctStat)&& !bean.hasServer()){
            return STATE_OPEN_UNSERVED;
        }else if(STATUS_OPEN.equals(lctStat)&& bean.hasServer()&& !bean.hasAssignee()){
            return STATE_PENDING_ASSIGNMENT;
        }else if(STATUS_OPEN.equals(lctStat)&& bean.hasServer()&& bean.hasAssignee()){
            return STATE_ACTIVE;
        }else {
            return STATE_UNKNOWN;
        }
    }
    /**
     * Compares raw names, so both must be non-null or a NullPointerException is thrown; letter
     * case affects the order.
     */
    public static final Comparator<SupportSession> BY_NAME = new Comparator<SupportSession>() {
        @Override
        public int compare(SupportSession o1, SupportSession o2) {
            return o1.name.compareTo(o2.name);
        }
    };
    /**
     * Goes through getServerOs, so closed sessions compare as 65535 rather than by their stored
     * OS.
     */
    public static final Comparator<SupportSession> BY_SERVER_OS = new Comparator<SupportSession>() {
        @Override
        public int compare(SupportSession o1, SupportSession o2) {
            return o1.getServerOs() - o2.getServerOs();
        }
    };
    /**
     * Sorts by ascending state code, so STATE_UNKNOWN comes first and STATE_POSTPONED last. The
     * codes stay within 0 to 7, so the subtraction cannot overflow.
     */
    public static final Comparator<SupportSession> BY_STATE = new Comparator<SupportSession>() {
        @Override
        public int compare(SupportSession o1, SupportSession o2) {
            return o1.state - o2.state;
        }
    };
    /**
     * Compares the formatted local-time strings as text, so the result follows time order only as
     * far as that string format does.
     */
    public static final Comparator<SupportSession> BY_STATE_LABEL = new Comparator<SupportSession>() {
        @Override
        public int compare(SupportSession o1, SupportSession o2) {
            return o1.getStateLabel().compareTo(o2.getStateLabel());
        }
    };

    public List<QuestionItem> getCustomFieldBeans() {
        return customFieldBeans;
    }

    public SupportSession setAssigneeEmail(String assigneeEmail) {
        this.assigneeEmail = assigneeEmail;
        return this;
    }

    /**
     * Needed after any setter that changes status, serverId or assigneeId.
     */
    public SupportSession updateState() {
        state = computeState(this);
        return this;
    }

    public String getCustomerIssue() {
        return customerIssue;
    }

    public SupportSession setAssigneeId(int inAssigneeId) {
        this.assigneeId = inAssigneeId;
        return this;
    }

    /**
     * Writes the same field as setRequestingPermissionId, but without chaining.
     */
    public void setRequestId(int inRequestId) {
        this.requestingPermissionId = inRequestId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public SupportSession setAssistant1Email(String assistant1Email) {
        this.assistant1Email = assistant1Email;
        return this;
    }

    public int getState() {
        return state;
    }

    public SupportSession setAssistant1Id(int assistant1Id) {
        this.assistant1Id = assistant1Id;
        return this;
    }

    /**
     * Picks which timestamp to show from the cached state. Closed and expired use statusSince,
     * active uses assignedAt, pending assignment uses associatedAt, and every other state uses
     * createdAt. DateTimeUtils.utcToLocalString then converts the chosen UTC string.
     */
    public String getStateLabel() {
        String utcTimeString;
        switch (state) {
            default:
                utcTimeString = getCreatedAt();
                break;
            case STATE_CLOSED:
            case STATE_EXPIRED:
                utcTimeString = getStatusSince();
                break;
            case STATE_ACTIVE :
                utcTimeString = getAssignedAt();
                break;
            case STATE_PENDING_ASSIGNMENT:
                utcTimeString = getAssociatedAt();
                break;
        }
        return DateTimeUtils.utcToLocalString(utcTimeString);
    }

    public SupportSession setAssistant1Mode(int assistant1Mode) {
        this.assistant1Mode = assistant1Mode;
        return this;
    }

    public String getFormattedExpiresAt() {
        return DateTimeUtils.utcToLocalString(expiresAt);
    }

    public SupportSession setAssistant2Email(String assistant2Email) {
        this.assistant2Email = assistant2Email;
        return this;
    }

    /**
     * Passes getServerOs to the AckResultChecks predicates in a fixed order and returns the code
     * of the first one that matches, or 0 when none does. When several predicates accept the same
     * value, this order decides the result.
     */
    public int getChannelType() {
        int result = getServerOs();
        if (AckResultChecks.isResourceUnavailable(result)) {
            return 3;
        } else if (AckResultChecks.isPluginNotRequired(result)) {
            return 5;
        } else if (AckResultChecks.isFeatureNotSupported(result)) {
            return 4;
        } else if (AckResultChecks.isBusyOrWrongPsc(result)) {
            return 2;
        } else if (AckResultChecks.isAcceptOrDenied(result)) {
            return 1;
        }
        return 0;
    }

    /**
     * Active sessions come first at 0, then pending assignment, open unserved and expired, with
     * closed last at 4. Unknown, deleted and postponed get -1, so an ascending sort puts them
     * before active ones.
     */
    public int getDisplayOrder() {
        int order = -1;
        switch (getState()) {
            case SupportSession.STATE_ACTIVE:
                order = 0;
                break;
            case SupportSession.STATE_CLOSED:
                order = 4;
                break;
            case SupportSession.STATE_EXPIRED:
                order = 3;
                break;
            case SupportSession.STATE_PENDING_ASSIGNMENT:
                order = 1;
                break;
            case SupportSession.STATE_OPEN_UNSERVED:
                order = 2;
                break;
        }
        return order;
    }

    public int getId() {
        return id;
    }

    public SupportSession setAssistant2Id(int assistant2Id) {
        this.assistant2Id = assistant2Id;
        return this;
    }

    public String getKind() {
        return kind;
    }

    public SupportSession setAssistant2Mode(int assistant2Mode) {
        this.assistant2Mode = assistant2Mode;
        return this;
    }

    public String getOfflineSince() {
        return offlineSince;
    }

    public SupportSession setAssociatedAt(String associatedAt) {
        this.associatedAt = associatedAt;
        return this;
    }

    public String getOnlineSince() {
        return onlineSince;
    }

    public SupportSession setCardName(String cardName) {
        this.cardName = cardName;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public SupportSession setCategory(int category) {
        this.category = category;
        return this;
    }

    public int getRequestingPermissionId() {
        return requestingPermissionId;
    }

    public SupportSession setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public int getServerId() {
        return serverId;
    }

    public SupportSession setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public SupportSession setCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * Depends on the cached state, so a session whose status was just set to closed still reports
     * its stored OS until updateState runs.
     */
    public int getServerOs() {
        return (isClosed()) ? 65535 : serverOs;
    }

    public SupportSession setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public String getSourceName() {
        return sourceName;
    }

    public SupportSession setConnectedSince(String connectedSince) {
        this.connectedSince = connectedSince;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public SupportSession setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public String getStatusSince() {
        return statusSince;
    }

    public SupportSession setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
        return this;
    }

    public String getSupportPortalLink() {
        return supportPortalLink;
    }

    public String getUnattendedUntil() {
        return unattendedUntil;
    }

    public SupportSession setCustomFieldBeans(List<QuestionItem> customFieldBeans) {
        this.customFieldBeans = customFieldBeans;
        return this;
    }

    public SupportSession setCustomerIssue(String customerIssue) {
        this.customerIssue = customerIssue;
        return this;
    }

    public long getUnsolvedEvents() {
        return unsolvedEvents;
    }

    public SupportSession setCustomerName(String customerName) {
        this.customerName = customerName;
        return this;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Only a positive id counts as a server here, while isOnline accepts any nonzero id.
     */
    public boolean hasServer() {
        return (serverId > 0);
    }

    public boolean hasAssignee() {
        return assigneeId > 0;
    }

    public SupportSession setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
        return this;
    }

    /**
     * A positive id in either slot counts; 0 or a negative id means that slot is empty.
     */
    public boolean hasAssistant() {
        return (assistant1Id > 0) || (assistant2Id > 0);
    }

    public boolean isActive() {
        return (STATE_ACTIVE == state);
    }

    public SupportSession setId(int id) {
        this.id = id;
        return this;
    }

    @NonNull
    public PermissionSet getAcquiredPermission() {
        return acquiredPermission;
    }

    /**
     * Plain id equality, so isAssignee(0) is true for a session with no assignee; isAssistant(0)
     * likewise matches an empty assistant slot.
     */
    public boolean isAssignee(int inId) {
        return (inId == assigneeId);
    }

    public SupportSession setKind(String kind) {
        this.kind = kind;
        return this;
    }

    public String getAssignedAt() {
        return assignedAt;
    }

    public String getAssigneeEmail() {
        return assigneeEmail;
    }

    public SupportSession setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public boolean isAssistant(int id) {
        return (id == assistant1Id || id == assistant2Id);
    }

    /**
     * Delegates the empty test to UrlUtils.isEmpty.
     */
    public boolean hasConnectedSince() {
        return !UrlUtils.isEmpty(connectedSince);
    }

    public int getAssigneeId() {
        return assigneeId;
    }

    public boolean isCategory38() {
        return (category == 38);
    }

    public SupportSession setOfflineSince(String offlineSince) {
        this.offlineSince = offlineSince;
        return this;
    }

    public String getAssistant1Email() {
        return assistant1Email;
    }

    public boolean matchesChannel(int inId) {
        return channelId == inId;
    }

    public SupportSession setOnlineSince(String onlineSince) {
        this.onlineSince = onlineSince;
        return this;
    }

    public int getAssistant1Id() {
        return assistant1Id;
    }

    public int getAssistant1Mode() {
        return assistant1Mode;
    }

    public boolean isClosed() {
        return (STATE_CLOSED == state);
    }

    public SupportSession setOsLogonNow(boolean osLogonNow) {
        this.osLogonNow = osLogonNow;
        return this;
    }

    public String getAssistant2Email() {
        return assistant2Email;
    }

    public boolean isDeleted() {
        return (STATE_DELETED == state);
    }

    public SupportSession setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getAssistant2Id() {
        return assistant2Id;
    }

    public boolean isExpired() {
        return (STATE_EXPIRED == state);
    }

    public SupportSession setRequestingPermissionId(int requestingPermissionId) {
        this.requestingPermissionId = requestingPermissionId;
        return this;
    }

    public int getAssistant2Mode() {
        return assistant2Mode;
    }

    /**
     * Returns true when either timestamp is missing, so an unknown time counts as updated.
     * Otherwise it compares the strings as text, which follows time order only when both share one
     * fixed-width format; equal strings count as updated.
     */
    public boolean isUpdatedSince(String since) {
        if (updatedAt == null || since == null) return true;
        return (updatedAt.compareTo(since) >= 0);
    }

    public SupportSession setServerId(int serverId) {
        this.serverId = serverId;
        return this;
    }

    /**
     * Needs a nonzero server id and a non-null onlineSince; offlineSince is not consulted.
     */
    public boolean isOnline() {
        return (serverId!=0 && onlineSince!=null);
    }

    public String getAssociatedAt() {
        return associatedAt;
    }

    public boolean isOsLogonNow() {
        return osLogonNow;
    }

    public SupportSession setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getCardName() {
        return cardName;
    }

    public boolean isCategory40() {
        return (category==40);
    }

    public SupportSession setServerOs(int serverOs) {
        this.serverOs = serverOs;
        return this;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Channel id 0 is treated as having no channel.
     */
    public boolean hasNoChannel() {
        return (channelId == 0);
    }

    public SupportSession setSourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Covers STATE_ACTIVE and STATE_PENDING_ASSIGNMENT, so it also reads the cached state.
     */
    public boolean isInProgress() {
        return (isActive() || isWaitingForAssignee());
    }

    public SupportSession setStatus(String status) {
        this.status = status;
        return this;
    }

    public boolean isCategory43() {
        return (category==43);
    }

    public SupportSession setStatusSince(String statusSince) {
        this.statusSince = statusSince;
        return this;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Inherits the zero-id matches of isAssignee and isAssistant, so passing 0 returns true
     * whenever the assignee id or either assistant id is 0.
     */
    public boolean isParticipant(int id) {
        return (isAssignee(id) || isAssistant(id));
    }

    public SupportSession setSupportPortalLink(String supportPortalLink) {
        this.supportPortalLink = supportPortalLink;
        return this;
    }

    public String getCode() {
        return code;
    }

    public boolean isWaitingForAssignee() {
        return (STATE_PENDING_ASSIGNMENT == state);
    }

    public SupportSession setUnattendedUntil(String unattendedUntil) {
        this.unattendedUntil = unattendedUntil;
        return this;
    }

    public boolean isOpenUnserved() {
        return (STATE_OPEN_UNSERVED == state);
    }

    public SupportSession setUnsolvedEvents(long unsolvedEvents) {
        this.unsolvedEvents = unsolvedEvents;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public SupportSession setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    /**
     * Refreshes this instance in place through copyFromJson, which also recomputes state; json
     * must not be null.
     */
    public void updateFromJson(BraravikSupportSessionJson json) {
        copyFromJson(this, json);
    }

    public String getCreatedAt() { return createdAt; }

    /**
     * Callers must pass a non-null set to keep the non-null promise of getAcquiredPermission.
     */
    public SupportSession setAcquiredPermission(@NonNull PermissionSet acquiredPermission) {
        this.acquiredPermission = acquiredPermission;
        return this;
    }

    public String getCreatedBy() { return createdBy; }

    public SupportSession setAssignedAt(String assignedAt) {
        this.assignedAt = assignedAt;
        return this;
    }

    /**
     * Same effect as setComment, but returns nothing.
     */
    public void updateComment(String comment) {
        this.comment = comment;
    }

    /**
     * Source retention drops this annotation at compile time, so nothing can see it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    public @interface NonNullMarker {
    }
}
