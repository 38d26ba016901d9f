package app.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameterset for a hierarchical signature system.
 */
public
class HssParameterSpec implements
        AlgorithmParameterSpec {

    private final LmsTreeSpec[] keys;

    /**
     * Create a HSS parameter set.
     *
     * @param keys array of LMS parameter specs.
     */
    public HssParameterSpec(
            final LmsTreeSpec[] keys
    ) {
        // Shallow copy: later writes to the caller's array slots do not reach this spec. A null
        // array throws NullPointerException.
        this.keys = keys.clone();
    }

    public LmsTreeSpec[] getKeys() {
        return keys.clone();
    }
}
