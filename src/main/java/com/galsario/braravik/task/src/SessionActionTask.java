/*
 * Runs one of nine support session actions on a session and channel, chosen by a kind string, and
 * keeps the returned action data. Public static factories are the only way to create a task. Each
 * fixes the kind and calls a private constructor that also stores any extra input that action
 * needs: a comment, assistant data, or a transfer target and session. At step 0, onResult maps the
 * kind to the matching request factory and submits it under step 1. At step 1 it stores the reply
 * data on status 2 with SUCCESS, and the superclass handler then supplies the return value.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.SupportSessionActionRequest;
import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.braravik.json.BraravikAssistantJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SessionActionTask extends RequestTask {
    /**
     * The kind string set by a factory; the step 0 switch needs a case for each value or it
     * throws.
     */
    private final String action;

    private final int sessionId;
    private final int channelId;

    /**
     * Set only by the comment factory; every other kind leaves it null.
     */
    private String comment;

    private BraravikActionSSJson actionSs;

    /**
     * Set only by the assist factory; null for every other kind.
     */
    private BraravikAssistantJson assistantJson;

    /**
     * This field and transferSession are set only by the transfer factory and stay null otherwise.
     */
    private String transferTarget;

    private String transferSession;

    /**
     * Every other constructor chains to this one, so the kind and both ids are set before any
     * extra field.
     */
    private SessionActionTask(BraravikClient client, String kind, int sessionId, int channelId) {
        super(client);
        action = kind;
        this.sessionId = sessionId;
        this.channelId = channelId;
    }

    /**
     * The overloads differ by the type of the extra argument, so a bare null literal there would
     * not compile, because it matches both the String and BraravikAssistantJson forms.
     */
    private SessionActionTask(BraravikClient client, String kind, int sessionId, int channelId, String comment) {
        this(client, kind, sessionId, channelId);
        this.comment = comment;
    }

    private SessionActionTask(BraravikClient client, String kind, int sessionId, int channelId,
                              BraravikAssistantJson assistantJson) {
        this(client, kind, sessionId, channelId);
        this.assistantJson = assistantJson;
    }

    private SessionActionTask(BraravikClient client, String kind, int sessionId, int channelId,
                              String transferTarget, String transferSession) {
        this(client, kind, sessionId, channelId);
        this.transferTarget = transferTarget;
        this.transferSession = transferSession;
    }

    /**
     * Each factory pairs one kind literal with the constructor that stores its extra input. Kinds
     * with no extra input use the base constructor.
     */
    public static SessionActionTask assist(BraravikClient client, int sessionId, int channelId,
                                           BraravikAssistantJson assistantJson) {
        return new SessionActionTask(client, "assist", sessionId, channelId, assistantJson);
    }

    public static SessionActionTask close(BraravikClient client, int sessionId, int channelId) {
        return new SessionActionTask(client, "close", sessionId, channelId);
    }

    public static SessionActionTask comment(BraravikClient client, int sessionId, int channelId, String comment) {
        return new SessionActionTask(client, "comment", sessionId, channelId, comment);
    }

    public static SessionActionTask delete(BraravikClient client, int sessionId, int channelId) {
        return new SessionActionTask(client, "delete", sessionId, channelId);
    }

    public static SessionActionTask hold(BraravikClient client, int sessionId, int channelId) {
        return new SessionActionTask(client, "hold", sessionId, channelId);
    }

    public static SessionActionTask release(BraravikClient client, int sessionId, int channelId) {
        return new SessionActionTask(client, "release", sessionId, channelId);
    }

    public static SessionActionTask take(BraravikClient client, int sessionId, int channelId) {
        return new SessionActionTask(client, "take", sessionId, channelId);
    }

    /**
     * target and session become transferTarget and transferSession and reach the request in that
     * order.
     */
    public static SessionActionTask transfer(BraravikClient client, int sessionId, int channelId, String target,
                                             String session) {
        return new SessionActionTask(client, "transfer", sessionId, channelId, target, session);
    }

    public static SessionActionTask unhold(BraravikClient client, int sessionId, int channelId) {
        return new SessionActionTask(client, "unhold", sessionId, channelId);
    }

    public BraravikActionSSJson getActionSs() {
        return actionSs;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int statusCode, BraravikResponse response) {
        switch (step) {
            case 0:
                // Every case assigns req from a request factory and the default throws, so no path
                // reaches submitRequest with req still unassigned.
                SupportSessionActionRequest req = null;
                // A switch on a String compares with equals and would throw NullPointerException
                // on null. Every factory sets a non-null literal.
                switch (action) {
                    case "assist":
                        // Both ids become decimal strings; for example, sessionId 42 gives "42".
                        req = SupportSessionActionRequest.assist(getContext(), String.valueOf(sessionId),
                                String.valueOf(channelId), assistantJson);
                        break;
                    case "close":
                        req = SupportSessionActionRequest.close(getContext(), String.valueOf(sessionId),
                                String.valueOf(channelId));
                        break;
                    case "comment":
                        req = SupportSessionActionRequest.comment(getContext(), String.valueOf(sessionId),
                                String.valueOf(channelId), comment);
                        break;
                    case "delete":
                        req = SupportSessionActionRequest.delete(getContext(), String.valueOf(sessionId),
                                String.valueOf(channelId));
                        break;
                    case "hold":
                        req = SupportSessionActionRequest.hold(getContext(), String.valueOf(sessionId),
                                String.valueOf(channelId));
                        break;
                    case "release":
                        req = SupportSessionActionRequest.release(getContext(), String.valueOf(sessionId),
                                String.valueOf(channelId));
                        break;
                    case "take":
                        req = SupportSessionActionRequest.take(getContext(), String.valueOf(sessionId),
                                String.valueOf(channelId));
                        break;
                    case "transfer":
                        req = SupportSessionActionRequest.transfer(getContext(), String.valueOf(sessionId),
                                String.valueOf(channelId), transferTarget, transferSession);
                        break;
                    case "unhold":
                        req = SupportSessionActionRequest.unhold(getContext(), String.valueOf(sessionId),
                                String.valueOf(channelId));
                        break;
                    // Reached only if a kind string is used that has no case below.
                    default:
                        throw new IllegalArgumentException("unsupported kind:" + action);
                }
                submitRequest(1, req);
                break;
            case 1:
                // The reply is cast to action data whichever kind was sent.
                if (statusCode == 2 && response.getResult() == ResponseCodes.SUCCESS) {
                    actionSs = (BraravikActionSSJson) response.getData();
                }
                break;
        }
        return super.onResult(step, request, statusCode, response);
    }
}
