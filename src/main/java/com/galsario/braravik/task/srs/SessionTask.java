/*
 * Reports session events and reads back session state and command flags. SessionTaskBuilder, or
 * one of the three static factories, collects and validates the fields, and build copies them into
 * a new task. onResult for request id 0 sends them as a SessionRequest with request id 1. On a
 * status-2 SUCCESS reply, the commands are kept for the isDisconnSession, isCopyPaste,
 * isFileTransfer and isRemotePrint queries, and the session from the reply data is kept for
 * getSession.
 */
package com.galsario.braravik.task.srs;

import annotations.SimpleMarker;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.SessionRequest;
import com.galsario.braravik.json.BraravikCommandJson;
import com.galsario.braravik.json.BraravikSessionNodeJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;
import app.util.UrlUtils;

/**
 * Session management task.
 */
public class SessionTask extends RequestTask {
    private String category;
    private String option;
    private String progress;
    private SessionRequest.ResultState result;
    private String srsUid;
    private String srcUid;
    private String module;

    private String sessionId;
    private String errorMessage;
    private Long uptime;
    /**
     * Stays null unless request 1 succeeds with non-null reply data.
     */
    private BraravikSessionNodeJson.BraravikSessionJson session = null;
    /**
     * Null until a SUCCESS reply sets it from response.getCommands(). The four query methods test
     * it for null first.
     */
    private BraravikCommandJson command = null;

    private String reference;
    private String detail;
    private String note;

    public static class SessionTaskBuilder {
        private BraravikClient context;

        private String category;
        private String sessionId;
        private String option;
        private String progress;
        private String srcUid;
        private String module;

        private String srsUid;
        /**
         * Primitive, so the value computed in the constructor is replaced only by withUptime.
         */
        private long uptime;

        private SessionRequest.ResultState result;
        private String errorMessage;

        private String reference;
        private String detail;
        private String note;

        public SessionTaskBuilder withCategory(String category) {
            this.category = category;
            return this;
        }

        public SessionTaskBuilder withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionTaskBuilder withOption(String option) {
            this.option = option;
            return this;
        }

        public SessionTaskBuilder withProgress(String progress) {
            this.progress = progress;
            return this;
        }

        public SessionTaskBuilder withSrcUid(String srcUid) {
            this.srcUid = srcUid;
            return this;
        }

        public SessionTaskBuilder withSrsUid(String srsUid) {
            this.srsUid = srsUid;
            return this;
        }

        public SessionTaskBuilder withErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public SessionTaskBuilder withModule(String module) {
            this.module = module;
            return this;
        }

        public SessionTaskBuilder withUptime(long uptime) {
            this.uptime = uptime;
            return this;
        }

        public SessionTaskBuilder withReference(String reference) {
            this.reference = reference;
            return this;
        }

        public SessionTaskBuilder withDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public SessionTaskBuilder withNote(String note) {
            this.note = note;
            return this;
        }

        /**
         * Presets uptime from the OS uptime minus the client timestamp, and srsUid from the device
         * uuid. Only the other required fields then need setting before build. For example, an OS
         * uptime of 5000 ms with a timestamp of 5000 gives 0, which build rejects as not positive.
         */
        public SessionTaskBuilder(BraravikClient context) {
            this.context = context;
            // seconds since the client timestamp
            this.uptime = (com.galsario.braravik.OsInfoHolder.getInstance().getOsInfo().getUptimeMillis() - context.getTimestamp()) / 1000L;
            this.srsUid = context.getDeviceUuid();
        }

        public SessionTaskBuilder withResult(SessionRequest.ResultState result) {
            this.result = result;
            return this;
        }

        /**
         * Checks run in order and the first failure throws. They require a context, then non-empty
         * category, option, progress and srcUid, a non-null result, a non-empty srsUid and a
         * positive uptime. sessionId, module, errorMessage, reference, detail and note are
         * optional and may stay null.
         */
        public SessionTask build() {
            if(context == null) {
                throw new IllegalArgumentException("context is null");
            }
            if(UrlUtils.isEmpty(category)) {
                throw new IllegalArgumentException("category is null");
            }

            if(UrlUtils.isEmpty(option)) {
                throw new IllegalArgumentException("option is null");
            }

            if(UrlUtils.isEmpty(progress)) {
                throw new IllegalArgumentException("progress is null");
            }

            if(UrlUtils.isEmpty(srcUid)) {
                throw new IllegalArgumentException("srcUid is null");
            }

            if(result == null) {
                throw new IllegalArgumentException("result is null");
            }

            if(UrlUtils.isEmpty(srsUid)) {
                throw new IllegalArgumentException("srsUid is null");
            }

            if(uptime <= 0) {
                throw new IllegalArgumentException("uptime is illegal");
            }

            // A fresh task is made on each call, so calling build twice gives two independent
            // tasks, and later builder changes do not reach an earlier one.
            SessionTask task = new SessionTask(context);
            task.category = category;
            task.option = option;
            task.progress = progress;
            task.result = result;
            task.srsUid = srsUid;
            task.srcUid = srcUid;
            task.sessionId = sessionId;
            task.module = module;
            task.errorMessage = errorMessage;
            task.uptime = uptime;
            task.detail = detail;
            task.reference = reference;
            task.note = note;
            return task;
        }
    }

    /**
     * return task when progress changes
     */
    public static SessionTask createProgress(BraravikClient context, int category, int option, int progress, boolean success, String srcUid, String module) {
        // Turns each int into its decimal text. The result depends only on progress and success
        // through toResult; for example, progress 1 gives IN_PROGRESS even when success is false.
        return new SessionTaskBuilder(context)
                .withSrcUid(srcUid)
                .withOption(String.valueOf(option))
                .withProgress(String.valueOf(progress))
                .withResult(toResult(progress, success))
                .withModule(module)
                .withCategory(String.valueOf(category))
                .build();
    }

    /**
     * return task when session ends
     */
    public static SessionTask createResult(BraravikClient context, int option, boolean success, String srcUid, String sessionId, long bytes, long pixels, String module) {
        // Fixes category to "1" and progress to "2", so the result is SUCCESS or FAILURE straight
        // from the flag. sessionId is cut to 255 chars and must not be null, and bytes and pixels
        // are joined into the error message; for example, 2048 and 1080 give "2048,1080".
        return new SessionTaskBuilder(context)
                .withSrcUid(srcUid)
                .withOption(String.valueOf(option))
                .withModule(module)
                .withCategory(String.valueOf(1))
                .withProgress(String.valueOf(2))
                .withResult(success? SessionRequest.ResultState.SUCCESS : SessionRequest.ResultState.FAILURE)
                .withSessionId(truncate(sessionId))
                .withErrorMessage(bytes + "," + pixels)
                .build();
    }

    /**
     * return task for session status change
     */
    public static SessionTask createStatus(BraravikClient context, int option, int progress, boolean success, String srcUid, String module) {
        // Category is fixed to "8". srcUid goes through String.valueOf, so a null srcUid becomes
        // the text "null" and passes the empty check in build.
        return new SessionTaskBuilder(context)
                .withOption(String.valueOf(option))
                .withProgress(String.valueOf(progress))
                .withSrcUid(String.valueOf(srcUid))
                .withModule(module)
                .withResult(toResult(progress, success))
                .withCategory(String.valueOf(8))
                .build();
    }

    /**
     * Keeps at most the first 255 chars: a 300-char input becomes its first 255, while 255 chars
     * or fewer come back unchanged. A null input throws NullPointerException.
     */
    @SimpleMarker
    public static String truncate(String input) {
        return input.length() > 255 ? input.substring(0, 255) : input;
    }

    /**
     * Any progress other than 2 gives IN_PROGRESS whatever success is. Progress 2 gives SUCCESS or
     * FAILURE according to the flag.
     */
    private static SessionRequest.ResultState toResult(int progress, boolean success) {
        return progress != 2 ? SessionRequest.ResultState.IN_PROGRESS : success ? SessionRequest.ResultState.SUCCESS : SessionRequest.ResultState.FAILURE;
    }

    /**
     * Returns false when no commands have been received, unlike the Boolean queries below, which
     * return null in that case.
     */
    public boolean isDisconnSession() {
        return command == null ? false : command.isDisconnSession();
    }

    public BraravikSessionNodeJson.BraravikSessionJson getSession() {
        return session;
    }

    /**
     * Null means no commands have arrived yet, which differs from an explicit false from the
     * command; isFileTransfer and isRemotePrint follow the same rule.
     */
    public Boolean isCopyPaste() {
        return command == null ? null : command.isCopyPaste();
    }

    public Boolean isFileTransfer() {
        return command == null ? null : command.isFileTransfer();
    }

    public Boolean isRemotePrint() {
        return command == null ? null : command.isRemotePrint();
    }

    private SessionTask(BraravikClient context) {
        super(context);
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                // Several fields feed differently named setters: sessionId becomes the item,
                // errorMessage the amount and module the session id. reference, detail and note
                // become the relay master key, relay record id and relay SRS key.
                SessionRequest.SessionRequestBuilder builder = new SessionRequest.SessionRequestBuilder(getContext())
                        .setCategory(category)
                        .setOption(option)
                        .setProgress(progress)
                        .setResult(result)
                        .setSrcDevUuid(srcUid)
                        .setSrsDevUuid(srsUid)
                        .setItem(sessionId)
                        .setAmount(errorMessage)
                        .setSessionId(module)
                        .setUptime(uptime)
                        .setRelayMasterKey(reference)
                        .setRelayRecordId(detail)
                        .setRelaySrsKey(note)
                        ;
                submitRequest(1, builder.build());
                break;
            case 1:
                if(status == 2) {
                    switch(response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            // Commands are taken before the data cast. A null data object leaves
                            // any earlier session in place.
                            command = response.getCommands();
                            BraravikSessionNodeJson sessionNode = (BraravikSessionNodeJson)response.getData();
                            if(sessionNode != null) {
                                session = sessionNode.getSession();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        return super.onResult(requestId, api, status, response);
    }
}
