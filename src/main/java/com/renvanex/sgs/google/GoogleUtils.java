/*
 * Wraps Google Play in-app billing through IabHelper and passes results to Qh360SdkHelper. init
 * starts setup asynchronously; googlePaymentInit stays -1 until setup finishes, then holds 0 or
 * the failure code, and pay, consumeProduct, queryInventory, getProductInfoList and
 * queryProductInfoAsync check it first. Product details come from a blocking getSkuDetails call on
 * a worker thread, whose reply is posted to the static handler. Consumes and inventory queries
 * also go through that handler, which retries them after ASYNC_RETRY_MS while another IabHelper
 * operation runs. isQuerying keeps detail queries from overlapping; a reply, an error or a
 * 10-second timer clears it.
 */
package com.renvanex.sgs.google;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.renvanex.sgs.Qh360SdkHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

public class GoogleUtils {
    private String publicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    
    final static String TAG = "SGS";
    
    /**
     * Request code given to launchPurchaseFlow, so the purchase result returns to onActivityResult
     * with this code.
     */
    static final int RC_REQUEST = 10001;
    
    /** Delay before a consume or inventory query refused by a running operation is sent again. */
    static final long ASYNC_RETRY_MS = 1000;
    
    /**
     * At most one timer is kept: setQueryTimOut cancels any earlier one before scheduling a new
     * one.
     */
    public static Timer mTimer;
    
    /**
     * Set by queryProductInfoAsync and cleared by onGetSkuDetail, onGetSkuDetailError or timer
     * expiry; while it is true, getProductInfoList starts no new query.
     */
    static boolean isQuerying = false;
    
    private static GoogleUtils instance = null;
    
    /**
     * -1 until setup finishes, 0 on success, otherwise the failed response code; init resets it to
     * -1 each time.
     */
    private static int googlePaymentInit = -1;
    
    private static String googlePaymentInitErrorMsg = "";
    
    
    static IabHelper mHelper;
    
    static IInAppBillingService billingservice;
    
    /**
     * Comma-separated SKU ids that queryProductInfo splits; getProductInfoList replaces the list
     * when given a different non-empty one.
     */
    static String mProductIdList = "com.playbest.sgsen.500,"
            + "com.playbest.sgsen.1010,"
            + "com.playbest.sgsen.2500,"
            + "com.playbest.sgsen.5380,"
            + "com.playbest.sgsen.16200,"
            + "com.playbest.sgsen.54000";
    
    /**
     * Cached details text; empty means nothing has been fetched yet, which forces a query in
     * getProductInfoList.
     */
    static String mProductInfoList = "";
    
    /**
     * Keyed by SKU id, and cleared and refilled on each successful detail response that has at
     * least one entry.
     */
    static Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    
    private static class GoogleInfo {
        public String purchaseData;
        
        public String purchaseSignature;
    }
    
    /**
     * Each consume gets its own holder, so queued and retried messages never share data.
     */
    private static GoogleInfo getGoogleInfoInstance() {
        return new GoogleInfo();
    }
    
    public static GoogleUtils getInstance() {
        if (instance == null) {
            instance = new GoogleUtils();
        }
        
        return instance;
    }
    
    private GoogleUtils() {
    
    }
    
    //初始化
    public void init(Cocos2dxActivity activity) {
        googlePaymentInit = -1;
        // Built with Qh360SdkHelper.sActivity rather than the activity argument, so that field
        // must be set before init.
        mHelper = new IabHelper(Qh360SdkHelper.sActivity, publicKey);
        mHelper.enableDebugLogging(true);
        
        Log.d(TAG, "Google init Starting setup.");
        
        //异步启动设置过程，完成后回调监听器
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Google Setup finished.");
                
                if (!result.isSuccess()) {
                    googlePaymentInit = result.getResponse();
                    googlePaymentInitErrorMsg = result.getMessage();
                    
                }
                else {
                    googlePaymentInit = 0;
                    googlePaymentInitErrorMsg = "";
                    
                    Log.d(TAG, "Setup successful. Queryinginventory.");
                    
                    // Product details are fetched right after a successful setup, without waiting
                    // for the game to ask.
                    queryProductInfoAsync();
                }
            }
        });
    }
    
    public void pay(String[] array) {
        try {
            if (googlePaymentInit != 0) {
                // Until setup succeeds, the stored setup code and message are reported instead of
                // starting a purchase.
                Qh360SdkHelper.callCheckPayEnviormentResult(googlePaymentInit, googlePaymentInitErrorMsg, "onPay");
            }
            else {
                // array[0] is the SKU id and array[1] the developer payload.
                mHelper.launchPurchaseFlow(Qh360SdkHelper.sActivity, array[0], RC_REQUEST,
                        mPurchaseFinishedListener, array[1]);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            // Another IabHelper operation is running, so the purchase is reported as failed rather
            // than queued.
            Qh360SdkHelper.callPayFailedResult(1, "", 1, "Failed for payment");
        }
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventoryfinished.");
            
            if (result.isFailure()) {
                Log.e("Failed to query", result.toString());
                Qh360SdkHelper.callCheckPayEnviormentResult(result.getResponse(), result.getMessage(), "onQueryOrder");
                return;
            }
            Log.d(TAG, "Query inventorywas successful.");
            
            Log.d(TAG, "inventory.mPurchaseMap.size(): " + inventory.mPurchaseMap.size());
            Log.d(TAG, "inventory.mSkuMap.size(): " + inventory.mSkuMap.size());
            
            // Each owned purchase goes through callGooPayPayResult, the same call a fresh purchase
            // uses, so purchases not yet consumed reach the game again.
            for (Purchase purchase : inventory.mPurchaseMap.values()) {
                Log.d(TAG, "inventory.mPurchaseMap.values: " + purchase.getOriginalJson());
                Log.d(TAG, "inventory.mPurchaseMap.values: " + purchase.getSignature());
                Qh360SdkHelper.callGooPayPayResult(0, "", purchase.getOriginalJson(), purchase.getSignature(),
                        purchase.getDeveloperPayload());
                
            }
        }
    };
    
    // 消耗消耗品并得到回调 
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
    
            // A consume result is only logged; nothing is reported to Qh360SdkHelper either way.
            if (result.isSuccess()) {
                if (null != purchase)
                {
                    Log.i("Consuming", " Code:  " + String.valueOf(result.getResponse()) + " Msg: " + result.getMessage());
                }
            }
            else {
                Log.e("Error while consuming", " Code:  " + String.valueOf(result.getResponse()) + " Msg: " + result.getMessage());
            }
        }
    };
    
    /**
     * Messages run one at a time: 0 queries the inventory, 1 consumes a purchase, 3 delivers SKU
     * details and 4 handles a detail-query error; any other what value is ignored.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            //1:同步商品消耗到google服务
                case 1:
                    try {
                        final GoogleInfo info = (GoogleInfo)msg.obj;
                        
                        String purchaseData = info.purchaseData;
                        String purchaseSignature = info.purchaseSignature;
                        
                        // The type matches the one used in getSkuDetails. Data that cannot be
                        // parsed ends in the JSONException catch, and nothing is consumed.
                        Purchase purchase = new Purchase(IabHelper.ITEM_TYPE_INAPP, purchaseData,
                                purchaseSignature);
                        
                        try {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            // Tried again once the running operation has had time to finish.
                            sendMessageDelayed(obtainMessage(1, info), ASYNC_RETRY_MS);
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    break;
                
                //3：回调处理
                case 3:
                    GoogleUtils.getInstance().onGetSkuDetail((Bundle)msg.obj);
                    break;
                
                //4:回调错误处理
                case 4:
                    GoogleUtils.getInstance().onGetSkuDetailError();
                    break;
                
                //0:查询库存
                case 0:
                    try
                    {
                        //queryInventoryAsync定义了一个异步的方法用于查询商品属性
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        e.printStackTrace();
                        // The inventory query is queued again after ASYNC_RETRY_MS, and this
                        // repeats until no other operation is running.
                        sendEmptyMessageDelayed(0, ASYNC_RETRY_MS);
                    }
                    break;
            }
        };
    };
    
    //初始化监听接口onIabPurchaseFinished，与购买商品相关，付款成功
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            
            // On failure, response 1 and the helper's own cancel code both count as a user cancel
            // and are reported with -1; every other failure uses 1.
            if (result.isFailure()) {
                //用户取消
                if (result.getResponse() == 1 || result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                    Qh360SdkHelper.callPayFailedResult(-1, "", result.getResponse(), result.getMessage());
                } else
                    Qh360SdkHelper.callPayFailedResult(1, "", result.getResponse(), result.getMessage());
                
                return;
            }
    
            Log.d(TAG, "Purchase successful.");
            Log.d(TAG, "start pay: ");
            
            String signature = "";
            if (null != purchase) {
                signature = purchase.mSignature;
            }
    
            // The purchase is not consumed here; the game must call consumeProduct after handling
            // it, or later inventory queries report it again.
            Qh360SdkHelper.callGooPayPayResult(0, "", purchase.mOriginalJson, signature, purchase.mDeveloperPayload);
        }
    };
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SdkHelper sends every activity result here, so this also runs for request codes
        // unrelated to billing; mHelper must already be set by init.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        // Pass on the activity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResulthandled by IABUtil.");
        }
    }
    
    //页面结束时
    public void onDestroy() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        // Cleared so that a later init builds a fresh helper. Queued consumes and inventory
        // queries would need the helper, so they are dropped with it.
        handler.removeMessages(0);
        handler.removeMessages(1);
        mHelper = null;
    }
    
    //消耗消耗品
    public static void consumeProduct(String purchaseData, String purchaseSignature) {
        // Before a successful setup the consume is dropped silently, with no result reported.
        if (googlePaymentInit != 0) {
            return;
        }
        Log.i("consumeProduct", "消耗谷歌IAP服务器道具");
        
        GoogleInfo googleInfo = getGoogleInfoInstance();
        googleInfo.purchaseData = purchaseData;
        googleInfo.purchaseSignature = purchaseSignature;
        
        final Message msg = new Message();
        msg.what = 1;
        msg.obj = googleInfo;
        
        // The consume itself runs in the handler, where a busy IabHelper leads to a retry.
        handler.sendMessage(msg);
        
    }
    
    public static void setQueryTimOut(int time) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        
        mTimer = new Timer();
        
        // time is in seconds: 10 schedules the reset 10000 ms later, which lets getProductInfoList
        // start again if the previous query never answered.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isQuerying = false;
                
                Log.d(TAG, "quryTimer延时处理");
            }
        }, time * 1000);
    }
    
    /**
     * Called from the worker thread once getSkuDetails returns, and from onGetSkuDetailError on
     * the handler.
     */
    public synchronized static void cancelTimeout() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            
            Log.d(TAG, "quryTimer取消计时器");
        }
    }
    
    //查询商品库存
    public static void queryInventory() {
        if (googlePaymentInit != 0) {
            Qh360SdkHelper.callCheckPayEnviormentResult(googlePaymentInit, googlePaymentInitErrorMsg, "onQueryOrder");
            return;
        }
        
        // Inventory results arrive later through mGotInventoryListener, not as a return value.
        final Message msg = new Message();
        msg.what = 0;
        
        handler.sendMessage(msg);
    }
    //检查谷歌支付环境
    public static void checkPaymentEnviorment(String action) {
        Log.i("checkPaymentEnviorment", "检查谷歌支付环境");
        
        // Nothing is reported until getInstance has created the instance.
        if (instance != null) {
            Qh360SdkHelper.callCheckPayEnviormentResult(googlePaymentInit, googlePaymentInitErrorMsg, action);
        }
    }
    
    //获取产品详细信息
    public static void getProductInfoList(String mProductIds) {
        if (googlePaymentInit != 0) {
            return;
        }
        
        boolean needQuery = false;
        
        // An empty argument keeps the current list. For example, passing the same list while
        // details are cached re-sends the cache without a query, while a new list or an empty
        // cache starts a query unless one is already running.
        if (mProductIds.length() > 0 && !mProductIdList.equals(mProductIds)) {
            mProductIdList = mProductIds;
            needQuery = true;
        }
        
        if (mProductInfoList.length() == 0) {
            needQuery = true;
        }
        
        if (needQuery) {
            if (!isQuerying) {
                getInstance().queryProductInfoAsync();
            }
        }
        else {
            getInstance().updateSkuiDetail(mProductInfoList);
        }
    }
    
    //同步获取产品详细信息,必须在非主线程执行
    public void queryProductInfo() {
        // Blocks on the billing service, so it runs on the thread started by
        // queryProductInfoAsync.
        final ArrayList<String> skuIdList = new ArrayList<String>(Arrays.asList(mProductIdList.split(",")));
        billingservice = mHelper.mService;
        
        Bundle querySkus = new Bundle();
        //在queryskudetail中发送的序列号列表应该包含产品标识
        querySkus.putStringArrayList("ITEM_ID_LIST", skuIdList);
        
        // Snapshot of the list used for this request, compared after the call to see whether
        // getProductInfoList changed it in the meantime.
        final String productIdList = mProductIdList;
        
        Bundle skuDetails = null;
        try {
            // A null service is reported as an error through message 4, whose handler cancels the
            // timer and clears isQuerying.
            if (billingservice == null) {
                final Message msg = new Message();
                msg.what = 4; //商品详情回调错误处理
                handler.sendMessage(msg);
                
                return;
            }
            
            //getSkuDetails定义了一个同步操作，返回SkuDetails的对象
            skuDetails = billingservice.getSkuDetails(3, Qh360SdkHelper.sActivity.getPackageName(), IabHelper.ITEM_TYPE_INAPP, querySkus);
            
            // Once the blocking call returns, the timer is cancelled; the reply Bundle, sent with
            // message 3, carries the RESPONSE_CODE and DETAILS_LIST read in onGetSkuDetail.
            cancelTimeout();
            
            // The stale reply is discarded, and the query repeats on this thread for the new list
            // with a fresh 10-second timer.
            if (!productIdList.equals(mProductIdList)) {
                //ProductIdList被改变，需要重新在去取商品详细信息
                setQueryTimOut(10);
                queryProductInfo();
                return;
            }
            
            final Message msg = new Message();
            msg.what = 3; //商品详细回调处理
            msg.obj = skuDetails;
            handler.sendMessage(msg);
        } catch (RemoteException e) {
            final Message msg = new Message();
            msg.what = 4; //商品详细回调错误处理
            handler.sendMessage(msg);
            
            e.printStackTrace();
        }
        
    }
    
    //异步获取产品详细信息
    public void queryProductInfoAsync() {
        if (googlePaymentInit != 0) {
            Qh360SdkHelper.callCheckPayEnviormentResult(googlePaymentInit, googlePaymentInitErrorMsg, "onQueryProduct");
            return;
        }
        
        // Set before the thread starts, so getProductInfoList calls made in the meantime skip a
        // second query.
        isQuerying = true;
        setQueryTimOut(10);
        
        new Thread(new Runnable() {
            public void run() {
                queryProductInfo();
            }
        }).start();
        
    }
    
    public void onGetSkuDetail(Bundle skuDetails) {
        // A non-zero response or an empty list leaves the cache and mSkuMap unchanged and sends no
        // update.
        if (skuDetails.getInt("RESPONSE_CODE") == 0) {
            ArrayList<String> skuDetailsList = skuDetails.getStringArrayList("DETAILS_LIST");
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                
                // Cached as the list's toString, such as "[{a}, {b}]" for two entries, and sent to
                // the game before mSkuMap is rebuilt.
                mProductInfoList = skuDetailsList.toString();
                
                updateSkuiDetail(mProductInfoList);
                
                mSkuMap.clear();
                
                for (String skudetails : skuDetailsList) {
                    SkuDetails sku;
                    try {
                        sku = new SkuDetails(skudetails);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An entry that fails to parse is skipped; the rest are still added.
                        sku = null;
                        isQuerying = false;
                    }
                    
                    if (sku != null) {
                        mSkuMap.put(sku.getSku(), sku);
                    }
                }
            }
        }
        
        isQuerying = false;
    }
    //获取产品信息详细信息的错误处理
    public void onGetSkuDetailError() {
        cancelTimeout();
        isQuerying = false;
    }
    
    public void updateSkuiDetail(String productInfo) {
        // Sends the details text to the game, either from a fresh response or from the cache.
        Qh360SdkHelper.updateProductsDetails(productInfo);
    }
    
}
