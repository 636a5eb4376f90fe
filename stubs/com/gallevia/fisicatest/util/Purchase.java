// Stand-in for the in-app billing helper: one owned purchase.
package com.gallevia.fisicatest.util;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
