/*
 * Callback for transfer progress. updateTransfer reports one session's download and upload stats,
 * and onTransfersDone marks the end. The nested TransferStats holds the counters for both
 * directions. FileTransferNotifier sums these stats across sessions with add and reads isEmpty,
 * isComplete, getRemaining and getProgress.
 */
package com.galsario.remote.service;

public interface TransferListener {
    /**
     * Interface definition for a callback to be invoked to update transfers status.
     */
    void updateTransfer(long sid, TransferStats download, TransferStats upload);

    void onTransfersDone();

    /**
     *  A recorder to be used for transfer statistics
     */
    class TransferStats {
        /**
         * getRemaining and isComplete treat count as the total, and fails and transfers as the
         * finished part of it.
         */
        public int count;
        public int fails;
        public int transfers;
        public long totalBytes;
        public long doneBytes;

        /**
         * Adds each field of other into this and returns this for chaining; a null other leaves
         * this unchanged.
         */
        public TransferStats add(TransferStats other) {
            if (other == null) {
                return this;
            }
            this.count += other.count;
            this.fails += other.fails;
            this.transfers += other.transfers;
            this.totalBytes += other.totalBytes;
            this.doneBytes += other.doneBytes;
            return this;
        }

        /**
         * Field-by-field inverse of add with no lower bound, so the counters can go negative.
         */
        public TransferStats subtract(TransferStats other) {
            if (other == null) {
                return this;
            }
            this.count -= other.count;
            this.fails -= other.fails;
            this.transfers -= other.transfers;
            this.totalBytes -= other.totalBytes;
            this.doneBytes -= other.doneBytes;
            return this;
        }

        /**
         * Only count is checked, so stats with count 0 but nonzero bytes still count as empty.
         */
        public boolean isEmpty() {
            return count == 0;
        }

        /**
         * For example, count 10, fails 2 and transfers 5 gives 3.
         */
        public int getRemaining() {
            return count - fails - transfers;
        }

        public boolean isComplete() {
            return count == (fails + transfers);
        }

        /**
         * Returns the transfer progress between 0.0 and 1.0.
         */
        public float getProgress() {
            // A zero totalBytes returns 0 instead of dividing by zero. The float cast avoids
            // integer division, so 300 of 1200 bytes gives 0.25.
            return (0 == totalBytes ? 0 : doneBytes / (float) totalBytes);
        }

        public void reset() {
            this.count = 0;
            this.fails = 0;
            this.transfers = 0;
            this.totalBytes = 0;
            this.doneBytes = 0;
        }

        public TransferStats setCount(int total) {
            this.count = total;
            return this;
        }

        public TransferStats setFails(int total) {
            this.fails = total;
            return this;
        }

        public TransferStats setBytes(long totalBytes, long doneBytes) {
            this.totalBytes = totalBytes;
            this.doneBytes = doneBytes;
            return this;
        }

        public TransferStats setTransfers(int total) {
            this.transfers = total;
            return this;
        }

        @Override
        public String toString() {
            // The byte fields are left out of this text.
            return "NotifierTransferRecorder{" +
                    "count=" + count +
                    ", fails=" + fails +
                    ", transfers=" + transfers +
                    '}';
        }
    }
}
