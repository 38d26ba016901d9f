/*
 * Holds a strictly increasing list of Rainbow layer boundaries, the v values named in the error
 * messages. The list is either the default or one the array constructor validates, and the getters
 * derive the layer count and span from it.
 */
package app.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.util.Arrays;

public
class RainbowLayerSpec implements
        AlgorithmParameterSpec {

    /**
     * The default has five boundaries, giving 4 layers and a span of 33 - 6 = 27.
     */
    private static final int[] DEFAULT_LAYERS = {
            6, 12, 17, 22, 33
    };

    private int[] layers;

    public
    RainbowLayerSpec() {
        layers = DEFAULT_LAYERS;
    }

    public
    RainbowLayerSpec(final int[] layerLengths) {
        this.layers = layerLengths;

        validateLayers();
    }

    private void validateLayers()
    {

        if (layers == null) {
            throw new IllegalArgumentException("no layers defined.");
        }
        // A single entry is rejected because one layer needs two boundaries; {6, 12} is the
        // smallest valid list and gives one layer.
        if (layers.length <= 1) {
            throw new IllegalArgumentException("Rainbow needs at least 1 layer, such that v1 < v2.");
        }
        // Each neighbouring pair must rise strictly, so {6, 6, 9} fails at i = 0.
        for (int i = 0; i < layers.length - 1; i++) {
            if (layers[i] >= layers[i + 1]) {
                throw new IllegalArgumentException("v[i] has to be smaller than v[i+1]");
            }
        }
    }

    public int getLayerSpan() {
        return layers[layers.length - 1] - layers[0];
    }

    public int getLayerCount() {
        return layers.length - 1;
    }

    public int[] getLayers() {
        return Arrays.clone(layers);
    }




}
