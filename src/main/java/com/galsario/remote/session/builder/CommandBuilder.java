/*
 * Collects a primary and secondary path, a flag choosing between them, an integer type and an
 * extra string through chained setters. send() then returns a long that ObjectsExt.deepHashCodeOf
 * computes over the chosen path and the type. Setters can be called in any order, and send() reads
 * whatever values are set when it runs.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.utils.ObjectsExt;

public final class CommandBuilder {
    private String primaryPath;
    private String secondaryPath;
    private boolean useSecondary;
    private int type;
    private String extra;

    public CommandBuilder setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public long send() {
        long result;
        // When useSecondary is true the primary path is ignored, and the reverse. A path that was
        // never set is passed on as null.
        String path = (this.useSecondary) ? this.secondaryPath : this.primaryPath;

        // only type 8 also takes the extra value into account
        if (this.type != 8) {
            result = ObjectsExt.deepHashCodeOf(path,
                    this.type);
        } else {
            result = ObjectsExt.deepHashCodeOf(path,
                    this.type,
                    this.extra);
        }

        return result;
    }

    public CommandBuilder setUseSecondary(boolean useSecondary) {
        this.useSecondary = useSecondary;
        return this;
    }

    public CommandBuilder setType(int type) {
        this.type = type;
        return this;
    }


    public CommandBuilder setSecondaryPath(String secondary) {
        this.secondaryPath = secondary;
        return this;
    }

    public CommandBuilder setPrimaryPath(String primary) {
        this.primaryPath = primary;
        return this;
    }
}
