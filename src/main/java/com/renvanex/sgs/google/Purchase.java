/*
 * Parses the purchase JSON once in the constructor with optString, optLong and optInt, so missing
 * fields become "" or 0. Only null or malformed JSON throws JSONException. The original JSON and
 * the signature are kept as given. IabHelper builds one instance per verified purchase, and
 * consume reads mToken.
 */
package com.renvanex.sgs.google;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play reports it: the signed purchase JSON and its signature. */
public class Purchase {
    String mItemType;
    
    String mOrderId;
    
    String mPackageName;
    
    String mSku;
    
    long mPurchaseTime;
    
    int mPurchaseState;
    
    String mDeveloperPayload;
    
    String mToken;
    
    String mOriginalJson;
    
    String mSignature;
    
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        if (jsonPurchaseInfo == null) {
            throw new JSONException("No purchase data");
        }
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // A missing purchaseToken leaves this empty, and IabHelper.consume then refuses with
        // -1007.
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }
    
    public String getSku() {
        return mSku;
    }
    
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
    
    public String getToken() {
        return mToken;
    }
    
    public String getOriginalJson() {
        return mOriginalJson;
    }
    
    public String getSignature() {
        return mSignature;
    }
    
    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): sku " + mSku + ", order " + mOrderId + ", package " + mPackageName
                + ", time " + mPurchaseTime + ", state " + mPurchaseState;
    }
}
