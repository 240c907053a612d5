/*
 * Keeps only productId from one product JSON; a missing productId gives an empty sku, and null or
 * malformed JSON throws JSONException.
 */
package com.renvanex.sgs.google;

import org.json.JSONException;
import org.json.JSONObject;

/** One entry of the DETAILS_LIST that getSkuDetails returns. */
public class SkuDetails {
    String mSku;
    
    public SkuDetails(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("No product details");
        }
        mSku = new JSONObject(json).optString("productId");
    }
    
    public String getSku() {
        return mSku;
    }
}
