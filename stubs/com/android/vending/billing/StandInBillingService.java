/*
 * Stand-in for Google Play's in-app billing service, a plain stand-in: the store answers unpaid.
 * Its catalogue and its owned items stay empty unless a test fills them, and its purchase screen
 * never takes payment (purchaseScreenResult gives that screen's answer: user cancelled).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
    /** Action of the store's purchase screen, started through BUY_INTENT. */
    public static final String ACTION_PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
    
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;
    
    private final Context mContext;
    
    /** sku -> SkuDetails JSON. */
    private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();
    
    /** sku -> {purchase JSON, signature, purchase token}. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
    
    /** The context only builds the BUY_INTENT PendingIntent. */
    public StandInBillingService(Context context) {
        mContext = context;
    }
    
    /** Test only: puts an "inapp" product in the catalogue. */
    public synchronized void addProduct(String sku, String title, String price) {
        try {
            JSONObject o = new JSONObject();
            o.put("productId", sku);
            o.put("type", "inapp");
            o.put("price", price);
            o.put("title", title);
            mCatalogue.put(sku, o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    /** Test only: makes sku owned; its purchaseToken (from the JSON) is what consumePurchase takes. */
    public synchronized void own(String sku, String purchaseJson, String signature) {
        try {
            String token = new JSONObject(purchaseJson).optString("purchaseToken");
            mOwned.put(sku, new String[] {purchaseJson, signature, token});
        } catch (JSONException e) {
            throw new IllegalArgumentException("purchaseJson is not a JSON object", e);
        }
    }
    
    /** Test only: what the purchase screen returns to the activity (RESULT_OK), nothing bought. */
    public Intent purchaseScreenResult() {
        return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
    }
    
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" at API 3 or higher gets RESULT_OK here. Google Play's billing service also
        // accepts "subs" where subscriptions are supported, but this stub always reports them as
        // unavailable.
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }
    
    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle b = new Bundle();
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null) {
            b.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return b;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String id : ids) {
            if ("inapp".equals(type) && mCatalogue.containsKey(id)) {
                details.add(mCatalogue.get(id));
            }
        }
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }
    
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle b = new Bundle();
        if (mOwned.containsKey(sku)) {
            b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return b;
        }
        Intent screen = new Intent(ACTION_PURCHASE_SCREEN).setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return b;
    }
    
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // Every owned item comes back in one page: continuationToken is ignored and
        // INAPP_CONTINUATION_TOKEN is never set, whereas Google Play pages long purchase lists.
        // "subs" always gives empty lists.
        if ("inapp".equals(type)) {
            for (Map.Entry<String, String[]> e : mOwned.entrySet()) {
                skus.add(e.getKey());
                data.add(e.getValue()[0]);
                signatures.add(e.getValue()[1]);
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }
    
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Iterator<String[]> it = mOwned.values().iterator();
        while (it.hasNext()) {
            String token = it.next()[2];
            if (token.length() > 0 && token.equals(purchaseToken)) {
                it.remove();
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
