package com.renvanex.sgs.google;

import java.util.HashMap;
import java.util.Map;

/** Owned purchases (and product details) by sku, as found by IabHelper.queryInventoryAsync. */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
}
