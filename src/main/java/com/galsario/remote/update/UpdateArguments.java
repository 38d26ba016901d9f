/*
 * Holds the inputs of an update check (client, lookup environment, product code, version and a
 * manual flag) on top of the time window inherited from TimeInterval. Instances come from the
 * nested Builder, whose self-typed parent lets inherited setters keep returning this Builder;
 * toBuilder seeds a builder from an existing instance so a changed variant can be built. manual is
 * the only non-final field, and changing it through setManual also changes equals and hashCode.
 */
package com.galsario.remote.update;

import com.galsario.braravik.BraravikClient;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.utils.work.TimeInterval;

import java.util.Objects;

import annotations.FieldAnnotation;

public class UpdateArguments extends TimeInterval {
    public final BraravikClient context;
    public final LookupEnvironment lookup;
    public final String productCode;
    public final String version;
    public boolean manual;

    /**
     * Passing the builder to super lets TimeInterval take its own fields from it before this class
     * reads its five.
     */
    private UpdateArguments(UpdateArguments.Builder arguments) {
        super(arguments);
        context = arguments.context;
        lookup = arguments.lookup;
        productCode = arguments.productCode;
        version = arguments.version;
        manual = arguments.manual;
    }

    public static final class Builder extends TimeInterval.Builder<UpdateArguments.Builder, UpdateArguments> {
        private BraravikClient context;
        private LookupEnvironment lookup;
        private String productCode;
        private String version;
        private boolean manual;

        public Builder() {
        }

        /**
         * Takes all five fields, plus the parent's through super, so an unchanged builder rebuilds
         * the same values.
         */
        public Builder(UpdateArguments arguments) {
            super(arguments);
            context = arguments.context;
            lookup = arguments.lookup;
            manual = arguments.manual;
            productCode = arguments.productCode;
            version = arguments.version;
        }

        @Override
        @FieldAnnotation
        protected UpdateArguments.Builder self() {
            return this;
        }

        @Override
        @FieldAnnotation
        public UpdateArguments build() {
            return new UpdateArguments(this);
        }

        public UpdateArguments.Builder context(BraravikClient val) {
            context = val;
            return self();
        }

        public UpdateArguments.Builder lookup(LookupEnvironment val) {
            lookup = val;
            return self();
        }

        public UpdateArguments.Builder manual(boolean val) {
            manual = val;
            return self();
        }

        public UpdateArguments.Builder productCode(String val) {
            productCode = val;
            return self();
        }

        public UpdateArguments.Builder version(String val) {
            version = val;
            return self();
        }
    }

    public UpdateArguments.Builder toBuilder() {
        return new UpdateArguments.Builder(this);
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Classes must match exactly and the parent's fields must be equal before the five local
        // fields are compared, with Objects.equals handling nulls.
        if (!super.equals(o)) return false;

        UpdateArguments that = (UpdateArguments) o;
        return manual == that.manual && Objects.equals(context, that.context) && Objects.equals(lookup, that.lookup) && Objects.equals(productCode, that.productCode) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), context, lookup, productCode, version, manual);
    }

    @Override
    public String toString() {
        // startMillis is labelled initialDelay and endMillis intervalDuration; context and lookup
        // are left out.
        return "UpdateArguments{" + "productCode='" + productCode + '\'' + ", version='" + version + '\'' + ", manual=" + manual + ", initialDelay=" + startMillis + ", intervalDuration=" + endMillis + '}';
    }
}
