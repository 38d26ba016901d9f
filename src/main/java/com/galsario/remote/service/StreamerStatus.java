/*
 * Immutable snapshot of the streamer service state: a ServiceStatus, three counts and a name,
 * created through its builder. toBuilder copies every field into a new builder so a changed
 * snapshot can be derived without touching this one. A builder with nothing set yields status
 * STATUS_SERVER_UNDEFINED and zero counts, which reads as stopped and not enabled.
 */
package com.galsario.remote.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamerStatus {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Streamer");

    public final ClientService.ServiceStatus status;
    @Deprecated
    public final int countA;
    @Deprecated
    public final int countB;
    @Deprecated
    public final int countC;
    @Deprecated
    public final String name;

    public StreamerStatusBuilder toBuilder() {
        return new StreamerStatusBuilder(this);
    }

    public boolean isEnabled() {
        // Depends on countA alone, so counts (0, 5, 5) are not enabled.
        return countA != 0;
    }

    public boolean isStarted() {
        return status == ClientService.ServiceStatus.STATUS_SERVER_STARTED;
    }

    public boolean isStopped() {
        // Undefined counts as stopped, so isStarted and isStopped are both false only for statuses
        // other than these four.
        return (status == ClientService.ServiceStatus.STATUS_SERVER_STOP ||
                status == ClientService.ServiceStatus.STATUS_SERVER_UNDEFINED ||
                status == ClientService.ServiceStatus.STATUS_SERVER_QUIT);
    }

    private StreamerStatus(StreamerStatusBuilder _b) {
        this.status = _b.status;
        this.countA = _b.countA;
        this.countB = _b.countB;
        this.countC = _b.countC;
        this.name = _b.name;
    }

    public static class StreamerStatusBuilder {
        private String name;
        private ClientService.ServiceStatus status = ClientService.ServiceStatus.STATUS_SERVER_UNDEFINED;
        private int countA = 0;
        private int countB;
        private int countC;

        public StreamerStatus build() {
            return new StreamerStatus(this);
        }

        public StreamerStatusBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public StreamerStatusBuilder setCounts(int countA, int countB, int countC) {
            this.countA = countA;
            this.countB = countB;
            this.countC = countC;
            return this;
        }

        public StreamerStatusBuilder setStatus(ClientService.ServiceStatus serviceStatus) {
            // Logs only when the value changes, so setting the same status twice logs once.
            if (this.status != serviceStatus) {
                this.status = serviceStatus;
                LOG.trace("service state:{}", this.status);
            }
            return this;
        }

        public StreamerStatusBuilder() {/*Nothing to do.*/}

        private StreamerStatusBuilder(final StreamerStatus _copy_status) {
            // A null source leaves the builder defaults in place.
            if (_copy_status == null) return;

            this.name = _copy_status.name;
            this.status = _copy_status.status;
            this.countA = _copy_status.countA;
            this.countB = _copy_status.countB;
            this.countC = _copy_status.countC;
        }
    }
}
