/*
 * Turns a session notification object into an immutable value through a Builder. Null Boolean
 * fields in the notification are skipped and stay false by default. The source IP is copied as is.
 * The integer mode is split into two flags by its low two bits. toFlagString packs the four flags
 * into a BitSet and renders it through BitSetUtils.hexOf.
 */
package com.galsario.remote;

import com.galsario.braravik.json.BraravikServiceTokenJson;
import com.galsario.remote.utils.BitSetUtils;

import java.util.BitSet;

public class SessionNotificationInfo {
    private final String srcPubIp;
    private final boolean trialTeam;

    private final boolean closeBanner;
    private final boolean modeFlag1;
    private final boolean modeFlag2;


    public static SessionNotificationInfo fromNotification(final BraravikServiceTokenJson.SessionNotification notification) {
        // A null notification gives null rather than an empty object, so callers must check for
        // it.
        if (notification == null) return null;
        Builder builder = new Builder().setSrcPubIp(notification.srcPubIp);
        {
            Boolean closeBanner = notification.closeBanner;
            if (closeBanner != null) {
                builder.setCloseBanner(closeBanner);
            }
        }
        {
            Boolean trialTeam = notification.isTrialTeam;
            if (trialTeam != null) {
                builder.setTrialTeam(trialTeam);
            }
        }
        {
            Integer mode = notification.mode;
            if (mode != null) {
                // Bit 0 sets modeFlag1 and bit 1 sets modeFlag2, and higher bits are ignored. For
                // example, mode 3 sets both, mode 2 sets only modeFlag2, and mode 4 sets neither.
                if ((mode & 0x1) == 0x1) {
                    builder.setModeFlag1(true);
                }
                if ((mode & 0x2) == 0x2) {
                    builder.setModeFlag2(true);
                }
            }
        }
        return builder.build();
    }

    public String getSrcPubIp() {
        return srcPubIp;
    }

    public boolean isTrialTeam() {
        return trialTeam;
    }

    public String toFlagString() {
        // Bit positions are fixed by the order of the set calls: 0 trialTeam, 1 closeBanner, 2
        // modeFlag1, 3 modeFlag2. The 8 only sizes the BitSet.
        BitSet bits = new BitSet(8);
        int idx = 0;
        bits.set(idx++, trialTeam);
        bits.set(idx++, closeBanner);
        bits.set(idx++, modeFlag1);
        bits.set(idx++, modeFlag2);
        return BitSetUtils.hexOf(bits);
    }

    private SessionNotificationInfo(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("Illegal argument");
        }
        this.closeBanner = builder.closeBanner;
        this.trialTeam = builder.trialTeam;
        this.srcPubIp = builder.srcPubIp;
        this.modeFlag1 = builder.modeFlag1;
        this.modeFlag2 = builder.modeFlag2;
    }

    /**
     * Fields start as null or false, and each setter returns the builder for chaining. Every
     * build() call creates a new SessionNotificationInfo from the current field values.
     */
    public static class Builder {
        private String srcPubIp;
        private boolean trialTeam;

        private boolean closeBanner;
        private boolean modeFlag1;
        private boolean modeFlag2;

        public Builder setCloseBanner(boolean closeBanner) {
            this.closeBanner = closeBanner;
            return this;
        }

        public SessionNotificationInfo build() {
            return new SessionNotificationInfo(this);
        }

        public Builder setModeFlag2(boolean modeFlag2) {
            this.modeFlag2 = modeFlag2;
            return this;
        }

        public Builder setModeFlag1(boolean modeFlag1) {
            this.modeFlag1 = modeFlag1;
            return this;
        }

        /**
         * srcPubIp
         *
         * @param srcPubIp Public IP address (srcPubIp)
         * @return builder
         */
        public Builder setSrcPubIp(String srcPubIp) {
            this.srcPubIp = srcPubIp;
            return this;
        }

        /**
         * isTrialTeam
         *
         * @param trialTeam Free trial mode (isTrialTeam)
         * @return builder
         */
        public Builder setTrialTeam(boolean trialTeam) {
            this.trialTeam = trialTeam;
            return this;
        }
    }
}
