/*
 * Carries a Rainbow public key as a key spec: a variable count plus quadratic, linear and constant
 * coefficient arrays, stored and returned as the same references without checks.
 */
package app.crypto.spec;

import java.security.spec.KeySpec;

public
class RainbowPublicKeySpec implements KeySpec {

    private int   variableCount;
    private short[][] quadraticCoefficients;
    private short[]   constantTerms;
    private short[][] linearCoefficients;

    /**
     * The parameter order is quadratic, linear, then constant, which differs from the field order,
     * so callers must follow the parameters.
     */
    public
    RainbowPublicKeySpec(int variableCount, short[][] quadraticCoefficients, short[][] linearCoefficients, short[] constantTerms) {
        this.variableCount = variableCount;
        this.quadraticCoefficients = quadraticCoefficients;
        this.linearCoefficients = linearCoefficients;
        this.constantTerms = constantTerms;
    }

    public short[][] getQuadraticCoefficients() {
        return quadraticCoefficients;
    }

    public short[] getConstantTerms() {
        return constantTerms;
    }

    public short[][] getLinearCoefficients() {
        return linearCoefficients;
    }

    public int getVariableCount() {
        return variableCount;
    }
}
