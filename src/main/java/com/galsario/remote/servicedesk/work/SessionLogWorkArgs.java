/*
 * Holds the arguments for a session-log job: a client, team and session ids, plus token, token
 * TTL, start time, log time bounds and a type, on top of the interval inherited from TimeInterval.
 * Instances come only from SessionLogWorkArgsBuilder, whose values the private constructor copies
 * field by field. Equality rests on the interval, client, team id and session id; the token and
 * time fields are public and writable and are left out of equals and hashCode, so changing them
 * never changes equality.
 */
package com.galsario.remote.servicedesk.work;

import annotations.FieldAnnotation;

import com.galsario.braravik.BraravikClient;
import com.galsario.remote.utils.work.TimeInterval;

import java.util.Objects;

public class SessionLogWorkArgs extends TimeInterval {

    /**
     * The three final fields form the identity; the fields below stay writable after construction.
     */
    public final BraravikClient braravikContext;
    public final int teamId;
    public final int sessionId;
    public long tokenTtl;
    public long startTime;
    public String token;
    public String endLogTime;
    public String startLogTime;
    /**
     * -1 when setType is never called; the builder starts from the same value, so it survives
     * build.
     */
    public int type = -1;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The TimeInterval part must match first, so args for the same session with different
        // intervals are unequal.
        if (!super.equals(o)) return false;
        SessionLogWorkArgs that = (SessionLogWorkArgs) o;
        if (teamId != that.teamId) return false;
        if (!Objects.equals(braravikContext, that.braravikContext)) return false;
        // Boxing one side gives the same answer as int equality.
        return Integer.valueOf(sessionId).equals(that.sessionId);

    }

    @Override
    public int hashCode() {
        // The hash covers only the fields that equals compares. Token, times, TTL and type do not
        // affect it.
        return Objects.hash(super.hashCode(), braravikContext, teamId, sessionId);
    }

    @Override
    public String toString() {
        // Labels the inherited startMillis as initialDelay and endMillis as intervalDuration.
        return "arguments:" + "{" +
                "teamId=" + teamId +
                ", sessionId='" + sessionId +
                ", initialDelay=" + startMillis +
                ", intervalDuration=" + endMillis +
                ", type=" + type +
                ", startLogTime='" + startLogTime + '\'' +
                ", endLogTime='" + endLogTime + '\'' +
                ", token='" + token + '\'' +
                ", startTime=" + startTime +
                ", tokenTtl=" + tokenTtl +
                '}';
    }

    /**
     * Copies each builder value, so setter calls on the builder after build leave this instance
     * unchanged.
     */
    private SessionLogWorkArgs(SessionLogWorkArgsBuilder builder) {
        super(builder);
        this.braravikContext = builder.braravikContext;
        this.teamId = builder.teamId;
        this.sessionId = builder.sessionId;
        this.tokenTtl = builder.tokenTtl;
        this.startTime = builder.startTime;
        this.token = builder.token;
        this.endLogTime = builder.endLogTime;
        this.startLogTime = builder.startLogTime;
        this.type = builder.type;
    }

    /**
     * self returns this as the concrete builder named in the Builder type arguments, so chained
     * calls keep this builder's setters reachable.
     */
    public static final class SessionLogWorkArgsBuilder
            extends Builder<SessionLogWorkArgsBuilder, SessionLogWorkArgs> {
        private BraravikClient braravikContext;
        /**
         * Unset team and session ids stay 0 here, unlike the -1 defaults of the worker argument
         * builders.
         */
        private int teamId;
        private int sessionId;
        private long tokenTtl;
        private long startTime;
        private String token;
        private String endLogTime;
        private String startLogTime;
        private int type = -1;

        @Override
        @FieldAnnotation
        public SessionLogWorkArgs build() {
            return new SessionLogWorkArgs(this);
        }

        @Override
        @FieldAnnotation
        protected SessionLogWorkArgsBuilder self() {
            return this;
        }

        public SessionLogWorkArgsBuilder setEndLogTime(String endLogTime) {
            this.endLogTime = endLogTime;
            return this;
        }

        public SessionLogWorkArgsBuilder setBraravikContext(BraravikClient braravikContext) {
            this.braravikContext = braravikContext;
            return this;
        }

        public SessionLogWorkArgsBuilder setSessionId(int sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionLogWorkArgsBuilder setStartLogTime(String startLogTime) {
            this.startLogTime = startLogTime;
            return this;
        }

        public SessionLogWorkArgsBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public SessionLogWorkArgsBuilder setTeamId(int teamId) {
            this.teamId = teamId;
            return this;
        }

        public SessionLogWorkArgsBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public SessionLogWorkArgsBuilder setTokenTtl(long tokenTtl) {
            this.tokenTtl = tokenTtl;
            return this;
        }

        public SessionLogWorkArgsBuilder setType(int type) {
            this.type = type;
            return this;
        }
    }
}
