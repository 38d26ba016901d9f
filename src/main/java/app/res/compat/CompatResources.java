/*
 * Holds one non-final int id in a nested holder; neither class can be instantiated.
 */
package app.res.compat;

/**
 * Resource id constants.
 */
public final class CompatResources {
    private CompatResources() {}


    public static final class CompatIdRes {

        private CompatIdRes() {
        }

        public static int compatId1 = 2131298033;
    }
}
