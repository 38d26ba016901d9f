/*
 * Carries the parts of a Rainbow private key as a key spec: left and right matrix and vector
 * pairs, the vinegar layer counts and the per-layer data. The constructor stores every array as
 * given, and the getters return those same references, so the caller and this object share them.
 */
package app.crypto.spec;

import java.security.spec.KeySpec;

import org.bouncycastle.pqc.legacy.crypto.rainbow.Layer;

public
class RainbowPrivateKeySpec implements
        KeySpec {

    private short[][] leftMatrix;
    private short[]   leftVector;
    private short[][] rightMatrix;
    private short[]   rightVector;
    private int[]     vinegarLayers;
    private Layer[] layers;

    /**
     * No argument is checked, so null arrays or mismatched sizes are not detected here.
     */
    public RainbowPrivateKeySpec(
            final short[][] leftMatrix,
            final short[] leftVector,
            final short[][] rightMatrix,
            final short[] rightVector,
            final int[] vinegarLayers,
            final Layer[] layers
    ) {
        this.leftMatrix = leftMatrix;
        this.leftVector = leftVector;
        this.rightMatrix = rightMatrix;
        this.rightVector = rightVector;
        this.vinegarLayers = vinegarLayers;
        this.layers = layers;
    }

    public short[] getLeftVector() {
        return leftVector;
    }

    public short[] getRightVector() {
        return rightVector;
    }

    public short[][] getLeftMatrix() {
        return leftMatrix;
    }

    public short[][] getRightMatrix() {
        return rightMatrix;
    }

    public Layer[] getLayers() {
        return layers;
    }

    public int[] getVinegarLayers() {
        return vinegarLayers;
    }
}
