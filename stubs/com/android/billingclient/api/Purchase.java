// Stand-in for the Play Billing Library 1.x purchase: the SKU that the stand-in store sold.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
