// Stand-in for the store's billing service. It answers unpaid: it sells only once a test's own call
// lets it, and owns only the purchases that a test's own call records.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInStore extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, String> prices = new LinkedHashMap<String, String>();
    private final Map<String, String> owned = new LinkedHashMap<String, String>(); // sku -> purchase token
    private Context seller = null;

    /** Puts a product on the store's price list. */
    public void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** Records that the user owns sku, as after a purchase; only a test calls this. */
    public String recordPurchase(String sku) {
        String token = "token-" + sku + "-" + owned.size();
        owned.put(sku, token);
        return token;
    }

    /** Lets the store sell from now on; only a test calls this. */
    public void sell(Context context) {
        seller = context;
    }

    /** What the store hands back to the buyer once sku is paid for: the purchase, now owned. */
    public Intent purchase(String sku) {
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", json("productId", sku, "purchaseToken", recordPurchase(sku)));
    }

    public boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (prices.containsKey(sku))
                details.add(json("productId", sku, "type", type, "price", prices.get(sku)));
        }
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** Refuses unless the store sells; then the buy intent starts the store's purchase screen. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (seller == null)
            return response(RESULT_BILLING_UNAVAILABLE);
        // An owned sku is sold again here. The real billing service answers 7, item already owned.
        Bundle answer = response(RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(seller, 0,
                new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // This ignores type and the continuation token and gives no signature list, unlike the
        // real service, which pages and signs.
        ArrayList<String> skus = new ArrayList<String>(owned.keySet());
        ArrayList<String> data = new ArrayList<String>();
        for (String sku : skus)
            data.add(json("productId", sku, "packageName", packageName, "purchaseToken", owned.get(sku)));
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.values().remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    private static String json(String... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2)
                o.put(keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
