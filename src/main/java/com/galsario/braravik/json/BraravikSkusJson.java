/*
 * List of SKU entries, each with a currency, a sku string and a boxed Float price that is null
 * when absent. BraravikSkuJson is non-static, so creating one needs an enclosing instance.
 */
package com.galsario.braravik.json;

import java.util.List;

public class BraravikSkusJson {
    private List<BraravikSkuJson> skus;

    public BraravikSkusJson() {
    }

    public List<BraravikSkuJson> getSkus() {
        return skus;
    }


    public class BraravikSkuJson {
        private String currency;
        private Float price;
        private String sku;

        public BraravikSkuJson() {
        }

        public String getCurrency() {
            return currency;
        }

        public Float getPrice() {
            return price;
        }

        public String getSku() {
            return sku;
        }
    }
}
