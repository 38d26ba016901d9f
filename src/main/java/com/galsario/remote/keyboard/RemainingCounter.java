/*
 * Reports how far a count exceeds a limit; the setters return this so calls can be chained.
 */
package com.galsario.remote.keyboard;

@Deprecated
public class RemainingCounter {
    private int count;
    private int limit;

    public int getRemaining() {
        // For example, count 7 with limit 5 gives 2, while count 3 gives max(3,5)-5 = 0.
        return Math.max(count,limit) - limit;
    }

    public RemainingCounter setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public RemainingCounter setCount(int count) {
        this.count = count;
        return this;
    }
}
