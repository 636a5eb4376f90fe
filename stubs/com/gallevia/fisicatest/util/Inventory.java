// Stand-in for the in-app billing helper: the purchases the user owns.
package com.gallevia.fisicatest.util;

import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
