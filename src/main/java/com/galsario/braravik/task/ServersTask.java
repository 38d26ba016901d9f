/*
 * Requests the server list with options gathered by ServersTaskBuilder, the only way to construct
 * the task because its constructor is private. The builder stores a client, a Level, a Mode as its
 * raw int, a tag and flags. build copies these into the task and rejects a missing mode. On
 * request type 0 the task submits a ServerListRequest built from those values under TYPE_REQUEST;
 * on that reply with response code 2, it stores the servers on SUCCESS or calls sleep(2000L) for
 * seven failures.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.ServerListRequest;
import com.galsario.braravik.json.BraravikServersJson;
import com.galsario.braravik.response.BraravikResponse;

public class ServersTask extends RequestTask {
    public enum Level {
        ZERO(0), ONE(1), TWO(2);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        /**
         * Static accessor equivalent to getValue, used when building the request; a null level
         * throws NullPointerException here.
         */
        static int getRawValue(Level level) {
            return level.value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum Mode {
        VERBOSE(0), SIMPLE(1), COMPACT(2);

        private final int value;

        Mode(int value) {
            this.value = value;
        }

        /**
         * Used by the builder's setMode so the task keeps the mode as an Integer; for example,
         * SIMPLE becomes 1.
         */
        static int getRawValue(Mode mode) {
            return mode.value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * These are powers of two, so they can be combined bitwise into one Integer for setFlags; for
     * example, FLAG_ONE | FLAG_FOUR is 5.
     */
    public static class Flags {
        public static final int FLAG_ONE = 1;

        public static final int FLAG_TWO = 2;

        public static final int FLAG_FOUR = 4;

        public static final int FLAG_EIGHT = 8;
    }

    private final static int TYPE_REQUEST = 1;

    private final static int TYPE_RESPONSE = 2;

    private Level level;

    /**
     * Raw int taken from Mode; never null after construction, because the constructor rejects a
     * null builder mode.
     */
    private Integer mode;

    private String tag;

    private Integer flags;

    private BraravikServersJson servers;

    public BraravikServersJson getServers() {
        return servers;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                // The task's level, mode, tag and flags map onto the request builder's share mode,
                // simple mode, group and category setters, respectively.
                submitRequest(TYPE_REQUEST,
                        new ServerListRequest.Builder(getContext())
                                .setShareMode(Level.getRawValue(level))
                                .setSimpleMode(mode)
                                .setGroup(tag)
                                .setCategory(flags)
                                .build());
                break;
            }
            case TYPE_REQUEST: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case ResponseCodes.SUCCESS: {
                                servers = (BraravikServersJson)response.getData();
                                break;
                            }
                            case 40402:
                            case ResponseCodes.EXPECTATION_FAILED:
                            case ResponseCodes.UNPROCESSABLE_ENTITY:
                            case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                            case ResponseCodes.ACCOUNT_FORBIDDEN:
                            case ResponseCodes.ACCOUNT_NOT_FOUND:
                            case ResponseCodes.DEVICE_NOT_FOUND: {
                                sleep(2000L);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        return super.onResult(requestType, braravikApi, responseCode, response);
    }

    private ServersTask(ServersTask.ServersTaskBuilder builder) {
        super(ServersTask.ServersTaskBuilder.getClient(builder));
        level = ServersTask.ServersTaskBuilder.getLevel(builder);
        mode = ServersTask.ServersTaskBuilder.getMode(builder);
        // Mode is the one required option. Level, tag and flags may be left unset, though a null
        // level fails later in onResult through Level.getRawValue.
        if (mode == null) {
            throw new IllegalArgumentException("mSimpleMode should not be NULL");
        } else {
            tag = ServersTask.ServersTaskBuilder.getTag(builder);
            flags = ServersTask.ServersTaskBuilder.getFlags(builder);
        }
    }

    /**
     * Setters return the same builder for chaining. build can be called more than once, each time
     * making a new task from the current values.
     */
    public static class ServersTaskBuilder {
        private BraravikClient client;

        private Level level;

        private Integer mode;

        private String tag;

        private Integer flags;

        public ServersTaskBuilder(BraravikClient client) {
            this.client = client;
        }

        /**
         * Static accessors through which the ServersTask constructor reads the builder's fields.
         */
        static Integer getFlags(ServersTask.ServersTaskBuilder builder) {
            return builder.flags;
        }

        static BraravikClient getClient(ServersTask.ServersTaskBuilder builder) {
            return builder.client;
        }

        static String getTag(ServersTask.ServersTaskBuilder builder) {
            return builder.tag;
        }

        static Level getLevel(ServersTask.ServersTaskBuilder builder) {
            return builder.level;
        }

        static Integer getMode(ServersTask.ServersTaskBuilder builder) {
            return builder.mode;
        }

        public ServersTask build() {
            return new ServersTask(this);
        }

        public ServersTask.ServersTaskBuilder setFlags(Integer flags) {
            this.flags = flags;
            return this;
        }

        public ServersTask.ServersTaskBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ServersTask.ServersTaskBuilder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /**
         * Converts the enum to its raw int at once, so a null Mode throws NullPointerException
         * here rather than reaching build.
         */
        public ServersTask.ServersTaskBuilder setMode(Mode mode) {
            this.mode = Mode.getRawValue(mode);
            return this;
        }
    }
}
