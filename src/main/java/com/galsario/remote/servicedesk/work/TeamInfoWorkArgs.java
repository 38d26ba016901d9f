/*
 * Immutable arguments for a team-level job: a client and team id over the inherited TimeInterval,
 * created only through TeamInfoWorkArgsBuilder. Equality and hash use the interval, the client and
 * the team id, so equal args always hash alike.
 */
package com.galsario.remote.servicedesk.work;

import annotations.FieldAnnotation;

import com.galsario.braravik.BraravikClient;
import com.galsario.remote.utils.work.TimeInterval;

import java.util.Objects;

public class TeamInfoWorkArgs extends TimeInterval {

    public final BraravikClient braravikContext;
    public final int teamId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The inherited interval must match before the team fields are compared.
        if (!super.equals(o)) return false;
        TeamInfoWorkArgs that = (TeamInfoWorkArgs) o;
        if (teamId != that.teamId) return false;
        // Objects.equals treats two null clients as equal and a null against a non-null client as
        // unequal.
        return Objects.equals(braravikContext, that.braravikContext);
    }

    @Override
    public int hashCode() {
        // With super hash h, a null client and teamId 7, the result is (h*31+0)*31+7.
        int result = super.hashCode();
        result = 31 * result + (braravikContext != null ? braravikContext.hashCode() : 0);
        result = 31 * result + teamId;
        return result;
    }

    @Override
    public String toString() {
        // startMillis and endMillis are printed as initialDelay and intervalDuration.
        return "arguments:" + "{" + "teamId=" + teamId + ", initialDelay=" + startMillis + ", intervalDuration=" + endMillis + '}';
    }


    private TeamInfoWorkArgs(TeamInfoWorkArgsBuilder builder) {
        super(builder);
        this.braravikContext = builder.braravikContext;
        this.teamId = builder.teamId;
    }

    public static final class TeamInfoWorkArgsBuilder
            extends Builder<TeamInfoWorkArgsBuilder, TeamInfoWorkArgs> {
        private BraravikClient braravikContext;
        /**
         * Unset, the team id builds as 0, which still passes a non-negative check.
         */
        private int teamId;

        @Override
        @FieldAnnotation
        public TeamInfoWorkArgs build() {
            return new TeamInfoWorkArgs(this);
        }

        /**
         * Returns this as the concrete builder type so chained calls keep setBraravikContext and
         * setTeamId reachable.
         */
        @Override
        @FieldAnnotation
        protected TeamInfoWorkArgsBuilder self() {
            return this;
        }

        public TeamInfoWorkArgsBuilder setBraravikContext(BraravikClient braravikContext) {
            this.braravikContext = braravikContext;
            return this;
        }

        public TeamInfoWorkArgsBuilder setTeamId(int teamId) {
            this.teamId = teamId;
            return this;
        }

    }
}
