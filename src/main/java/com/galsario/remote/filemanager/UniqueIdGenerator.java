package com.galsario.remote.filemanager;

import android.os.SystemClock;

import com.galsario.remote.utils.ByteUtils;

import random.RandomUtils;

/**
 * Generates an id from the uptime and a random number.
 */
public class UniqueIdGenerator {

    private Long timeMillis = null;

    private Integer random = null;

    /**
     * Both inputs are fixed on the first call and then kept, so later calls return the same id
     * until a setter changes them.
     */
    public final String generateId() {
        if (this.timeMillis == null) {
            this.timeMillis = SystemClock.uptimeMillis();
        }

        if (this.random == null) {
            this.random = RandomUtils.nextInt(0, 9999);
        }

        // random number shifted left, combined with the uptime
        long id = this.random << 16 | this.timeMillis;

        // With random 3 and uptime 5, 3 << 16 is 196608 and the OR gives 196613 before conversion.
        // Uptime bits from bit 16 up land on the same bits as the random value.
        return String.valueOf(ByteUtils.toUnsignedInt(id));
    }

    public final void setTimeMillis(final long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public final void setRandom(final int random) {
        this.random = random;
    }
}
