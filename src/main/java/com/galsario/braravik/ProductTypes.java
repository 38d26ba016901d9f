/*
 * Deprecated enums for services, account types and product codes. ProductCode prints a label that
 * can differ from its constant name, and that label can be changed at run time.
 */
package com.galsario.braravik;

@Deprecated
public final class ProductTypes {
    public enum ServiceType {
        SRC,
        SRS,
        SMC,
        SMX,
        ACE
    }

    public enum AccountType {
        galsario2,
        business
    }

    public enum ProductCode {
        STP("STP"),
        STB("STB"),
        STE("STE"),
        STA("STA"),
        STV("STV"),
        STL("STL"),
        WB2("WB2"),
        STG_RMC("STG_RMC"),
        GH360("GH360"),
        SOS("SOS"),
        RMM("RMM"),
        SOS_AR("SOS-AR"),
        CUSTOM("custom");

        /**
         * Starts as the constructor argument; for example, SOS_AR prints SOS-AR.
         */
        private String label;

        ProductCode(String label)
        {
            this.label = label;
        }

        /**
         * Changes the label on the shared enum constant, so every later toString of that code
         * anywhere in the process returns the new text.
         */
        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
