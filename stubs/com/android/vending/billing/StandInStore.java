// Stand-in for the Play Store's billing side: one in-memory store behind the Billing Library
// stand-in and the IInAppBillingService binder. It lists no product, owns nothing and approves no
// purchase until a test's own call says so.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class StandInStore {
    public static final Map<String, SkuDetails> products = new HashMap<>();
    public static final Set<String> owned = new HashSet<>();
    public static boolean approvePurchases;

    public static void addProduct(String sku, String price, long priceAmountMicros) {
        products.put(sku, new SkuDetails(sku, price, priceAmountMicros));
    }

    public static void clear() {
        products.clear();
        owned.clear();
        approvePurchases = false;
    }

    public static IBinder billingService() {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> data = new ArrayList<>();
                for (String sku : owned) {
                    data.add("{\"productId\":" + JSONObject.quote(sku) + ",\"purchaseState\":0}");
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                return bundle;
            }
        };
    }
}
