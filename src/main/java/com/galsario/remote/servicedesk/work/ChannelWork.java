/*
 * Describes one scheduled unit of channel work: a client context, a team id and a channel id
 * layered over the time-interval fields that TimeInterval keeps. Instances come only from the
 * nested Builder, whose setters fill its fields and whose build() passes the builder to the
 * private constructor, which lets TimeInterval copy its part first. Equality and hashing combine
 * the superclass result with the three added fields.
 */
package com.galsario.remote.servicedesk.work;

import annotations.FieldAnnotation;

import com.galsario.braravik.BraravikClient;
import com.galsario.remote.utils.work.TimeInterval;

import java.util.Objects;

public class ChannelWork extends TimeInterval {
    public final BraravikClient braravikContext;

    public final int teamId;

    public final String channelId;

    /**
     * Fields never set on the builder arrive here as null or 0.
     */
    private ChannelWork(Builder builder) {
        super(builder);
        braravikContext = builder.braravikContext;
        teamId = builder.teamId;
        channelId = builder.channelId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a ChannelWork
        // even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ChannelWork that = (ChannelWork) o;
        if (teamId != that.teamId) return false;
        if (!Objects.equals(braravikContext, that.braravikContext))
            return false;
        //noinspection SimplifiableIfStatement
        return Objects.equals(channelId, that.channelId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the same fields that equals compares; a null context or channel id adds 0 to the
        // 31-based fold.
        result = 31 * result + ((braravikContext != null) ? braravikContext.hashCode() : 0);
        result = 31 * result + teamId;
        result = 31 * result + (channelId != null ? channelId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "arguments:{" +
                "teamId=" + teamId +
                ", channelId='" + channelId + '\'' +
                ", initialDelay=" + startMillis +
                ", intervalDuration=" + endMillis +
                '}';
    }

    static public final class Builder extends TimeInterval.Builder<Builder, ChannelWork> {
        private BraravikClient braravikContext;

        private int teamId;
        private String channelId;

        public Builder setBraravikContext(BraravikClient context) {
            this.braravikContext = context;
            return self();
        }

        public Builder setTeamId(int teamId) {
            this.teamId = teamId;
            return self();
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return self();
        }

        @Override
        @FieldAnnotation
        public ChannelWork build() {
            return new ChannelWork(this);
        }

        /**
         * Returning this lets the inherited TimeInterval setters keep the concrete Builder type in
         * a chain.
         */
        @FieldAnnotation
        @Override
        protected Builder self() {
            return this;
        }
    }
}
