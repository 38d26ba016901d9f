package app.businfo;

/**
 * A SKU together with its mode.
 */

public class SkuMode {
    /**
     * Both fields are public and mutable; sku may be null.
     */
    public int mode;
    public String sku;

    public SkuMode(int mode, String sku) {
        this.mode = mode;
        this.sku = sku;
    }
}
