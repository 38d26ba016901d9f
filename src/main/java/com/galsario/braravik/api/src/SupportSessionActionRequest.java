/*
 * Describes PUT requests that apply one action to a support session at
 * "teams/{team}/service_desk/support_sessions/{id}/action". The action is one of take, release,
 * hold, unhold, close, delete, transfer, assist or comment. Each request comes from a static
 * factory that passes a kind string to a private constructor. The kind is stored and sent as the
 * "kind" form field, and getApiCode and getEndpointName switch on it. Some kinds add fields:
 * comment adds a comment, transfer adds a channel and an assignee, and assist adds up to four
 * assistant fields; every response is typed as BraravikActionSSJson.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.braravik.json.BraravikAssistantJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionActionRequest extends BraravikApi {

    /**
     * These kind strings are sent verbatim as the "kind" form value. They also serve as case
     * labels in the String switches below, which Java allows only for compile-time constants.
     */
    public static final String TAKE_KIND = "take";
    public static final String RELEASE_KIND = "release";
    public static final String HOLD_KIND = "hold";
    public static final String UNHOLD_KIND = "unhold";
    public static final String CLOSE_KIND = "close";
    public static final String DELETE_KIND = "delete";
    public static final String TRANSFER_KIND = "transfer";
    public static final String ASSIST_KIND = "assist";
    public static final String COMMENT_KIND = "comment";
    public static final String UPDATE_KIND = "update";
    public static final String CREATE_KIND = "create";

    /**
     * Fixed at construction; getApiCode and getEndpointName read it on each call to pick their
     * results.
     */
    private final String kind;

    /**
     * The base form sets the action sub-path and the kind field; the plain factories and assist
     * use it.
     */
    private SupportSessionActionRequest(BraravikClient braravikClient, String kind, String teamCode, String supportSessionId) {
        super(braravikClient);

        this.kind = kind;

        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/action", teamCode, supportSessionId));
        // This field is sent in every form, because all kinds share one path and differ only in
        // this field and their extras.
        addFormParam("kind", kind);
    }

    /**
     * Same as the base form plus a "comment" form field; only the comment factory calls it.
     */
    private SupportSessionActionRequest(BraravikClient braravikClient, String kind, String teamCode, String supportSessionId, String comment) {
        super(braravikClient);

        this.kind = kind;

        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/action", teamCode, supportSessionId));
        addFormParam("kind", kind);
        addFormParam("comment", comment);
    }

    /**
     * Adds "channel_id" and "assignee_id" to the kind field; only transfer calls it, and both
     * values are passed on even when null.
     */
    private SupportSessionActionRequest(BraravikClient braravikClient, String kind, String teamCode, String supportSessionId, String channelId, String assigneeId) {
        super(braravikClient);

        this.kind = kind;

        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/action", teamCode, supportSessionId));
        addFormParam("kind", kind);
        addFormParam("channel_id", channelId);
        addFormParam("assignee_id", assigneeId);
    }

    /**
     * Each plain factory differs only in the kind constant it passes. For example, take with team
     * "T1" and session "7" targets "teams/T1/service_desk/support_sessions/7/action" with
     * kind=take.
     */
    public static SupportSessionActionRequest take(BraravikClient braravikClient, String teamCode, String supportSessionId) {
        return new SupportSessionActionRequest(braravikClient, TAKE_KIND, teamCode, supportSessionId);
    }

    public static SupportSessionActionRequest release(BraravikClient braravikClient, String teamCode, String supportSessionId) {
        return new SupportSessionActionRequest(braravikClient, RELEASE_KIND, teamCode, supportSessionId);
    }

    public static SupportSessionActionRequest hold(BraravikClient braravikClient, String teamCode, String supportSessionId) {
        return new SupportSessionActionRequest(braravikClient, HOLD_KIND, teamCode, supportSessionId);
    }

    public static SupportSessionActionRequest unhold(BraravikClient braravikClient, String teamCode, String supportSessionId) {
        return new SupportSessionActionRequest(braravikClient, UNHOLD_KIND, teamCode, supportSessionId);
    }

    public static SupportSessionActionRequest close(BraravikClient braravikClient, String teamCode, String supportSessionId) {
        return new SupportSessionActionRequest(braravikClient, CLOSE_KIND, teamCode, supportSessionId);
    }

    public static SupportSessionActionRequest delete(BraravikClient braravikClient, String teamCode, String supportSessionId) {
        return new SupportSessionActionRequest(braravikClient, DELETE_KIND, teamCode, supportSessionId);
    }

    public static SupportSessionActionRequest transfer(BraravikClient braravikClient, String teamCode, String supportSessionId, String channelId, String assigneeId) {
        return new SupportSessionActionRequest(braravikClient, TRANSFER_KIND, teamCode, supportSessionId, channelId, assigneeId);
    }

    /**
     * A null assistant gives a request that carries only kind=assist. Each of the four fields is
     * added only when non-null, as String.valueOf text. For example, id1 5, mode1 null and id2 8
     * send only assistant_1_id=5 and assistant_2_id=8.
     */
    public static SupportSessionActionRequest assist(BraravikClient braravikClient, String teamCode, String supportSessionId, BraravikAssistantJson assistant) {
        SupportSessionActionRequest supportSessionActionRequest = new SupportSessionActionRequest(braravikClient, ASSIST_KIND, teamCode, supportSessionId);
        if (assistant != null) {
            if (assistant.id1 != null) {
                supportSessionActionRequest.addFormParam("assistant_1_id", String.valueOf(assistant.id1));
            }
            if (assistant.mode1 != null) {
                supportSessionActionRequest.addFormParam("assistant_1_mode", String.valueOf(assistant.mode1));
            }
            if (assistant.id2 != null) {
                supportSessionActionRequest.addFormParam("assistant_2_id", String.valueOf(assistant.id2));
            }
            if (assistant.mode2 != null) {
                supportSessionActionRequest.addFormParam("assistant_2_mode", String.valueOf(assistant.mode2));
            }
        }
        return supportSessionActionRequest;
    }

    public static SupportSessionActionRequest comment(BraravikClient braravikClient, String teamCode, String supportSessionId, String comment) {
        return new SupportSessionActionRequest(braravikClient, COMMENT_KIND, teamCode, supportSessionId, comment);
    }


    @Override
    public int getApiCode() {
        // Every factory passes one of the nine kinds that have a case here, so the default throw
        // is reached only by a kind that no factory supplies.
        switch (kind) {
            case TAKE_KIND:
                return 92;
            case RELEASE_KIND:
                return 93;
            case HOLD_KIND:
                return 94;
            case UNHOLD_KIND:
                return 95;
            case CLOSE_KIND:
                return 96;
            case DELETE_KIND:
                return 97;
            case TRANSFER_KIND:
                return 98;
            case ASSIST_KIND:
                return 99;
            case COMMENT_KIND:
                return 100;
            default:
                throw new IllegalArgumentException("unsupported kind:" + kind);
        }
    }

    @Override
    public Type getResponseType() {
        return BraravikActionSSJson.class;
    }

    @Override
    public String getEndpointName() {
        // Most names are the kind plus "_ss", but assist maps to "assign_assistant".
        switch (kind) {
            case TAKE_KIND:
                return "take_ss";
            case RELEASE_KIND:
                return "release_ss";
            case HOLD_KIND:
                return "hold_ss";
            case UNHOLD_KIND:
                return "unhold_ss";
            case CLOSE_KIND:
                return "close_ss";
            case DELETE_KIND:
                return "delete_ss";
            case TRANSFER_KIND:
                return "transfer_ss";
            case ASSIST_KIND:
                return "assign_assistant";
            case COMMENT_KIND:
                return "comment_ss";
            default:
                throw new IllegalArgumentException("unsupported kind:" + kind);
        }
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        // Every kind uses PUT, delete included.
        return BraravikHttpMethod.PUT;
    }
}
