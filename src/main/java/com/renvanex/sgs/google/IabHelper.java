/*
 * startSetup binds the Play billing service and, once it connects, marks setup done. After that,
 * purchases run through launchPurchaseFlow and handleActivityResult, while queryInventoryAsync and
 * consumeAsync make their blocking service calls on a new thread and post their results to the
 * main looper through mMainHandler. flagStartAsync and flagEndAsync share mAsyncInProgress under
 * the object's lock. dispose clears that flag, unbinds the service and sets mDisposed, so later
 * calls throw IllegalStateException and pending callbacks are dropped. Every purchase is checked
 * by verifyPurchase against the public key before it is reported.
 */
package com.renvanex.sgs.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API v3) for "inapp" items. Only one asynchronous
 * operation (purchase flow, inventory query, consume) may run at a time; a purchase flow lasts
 * until handleActivityResult gets its result. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 come from the service itself, and the negative IABHELPER codes are made here,
     * so a result's response shows whether Play or this class reported it.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    static final int IABHELPER_UNKNOWN_ERROR = -1008;
    static final int IABHELPER_INVALID_CONSUMPTION = -1010;
    
    /**
     * Passed as the item type to every service call, so only one-time products are bought, listed
     * or consumed.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    
    /**
     * Bundle key that responseCode reads from every service answer.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    
    final static String TAG = "IabHelper";
    
    /**
     * Gates only logDebug; logError always writes.
     */
    boolean mDebugLog = false;
    
    /**
     * Set only when isBillingSupported answers 0. checkSetupDone requires it for each operation,
     * and dispose clears it.
     */
    boolean mSetupDone = false;
    
    /**
     * Set by dispose and never cleared, so a disposed helper cannot be set up again, and posted
     * callbacks check it before calling listeners.
     */
    boolean mDisposed = false;
    
    /**
     * Read and written only under the object's lock, in flagStartAsync, flagEndAsync and dispose.
     * mAsyncOperation names the running operation for messages and is empty when none runs.
     */
    boolean mAsyncInProgress = false;
    
    String mAsyncOperation = "";
    
    /**
     * Uses the application context where one exists, so the binding does not keep the activity
     * alive.
     */
    final Context mContext;
    
    /**
     * When this is empty, verifyPurchase returns false, so every purchase is rejected.
     */
    final String mSignatureBase64;
    
    /** Null until the service connects, and again after it disconnects or dispose. */
    volatile IInAppBillingService mService;
    
    /**
     * Kept so that dispose can unbind the same connection.
     */
    ServiceConnection mServiceConn;
    
    /**
     * Request code of the last started purchase flow. handleActivityResult compares against it,
     * and it is 0 before any flow starts.
     */
    int mRequestCode;
    
    /**
     * Non-null exactly while a purchase flow waits for its result. handleActivityResult treats it
     * as the "flow running" mark.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;
    
    /**
     * Bound to the main looper, so results from worker threads are delivered on the main thread.
     */
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
    
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
    
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }
    
    /**
     * The purchase comes first here, unlike the purchase listener, which takes the result first.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
    
    /** Thrown when an asynchronous operation is started while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
    
    /** base64PublicKey is the app's X.509 RSA public key from the Play Console, base64 encoded. */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Falls back to ctx itself when it has no application context.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mSignatureBase64 = base64PublicKey;
    }
    
    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }
    
    /** Binds the billing service and checks "inapp" support; the listener gets the outcome. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // A second startSetup after a successful one is a programming error. After a failed setup
        // mSetupDone stays false.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        
        // Limiting the intent to the Play Store package means only that app's billing service can
        // match. An empty query result falls through to the "unavailable" report below.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // When dispose ran before the connection arrived, the callback is ignored: no
                    // listener call, and mService stays null.
                    if (mDisposed) {
                        return;
                    }
                    logDebug("Billing service connected.");
                    mService = IInAppBillingService.Stub.asInterface(service);
                    // Android calls onServiceConnected again when the service comes back after a
                    // drop. mService is refreshed above, but setup is not reported twice.
                    if (mSetupDone) {
                        return; // a reconnect after setup: nothing to report
                    }
                    IabResult result;
                    try {
                        // Asks for billing API version 3, the same version every other call here
                        // uses.
                        int response = service().isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            // Setup counts as done only on 0. Any other code, such as 3 when
                            // billing is unavailable, reaches the listener unchanged.
                            mSetupDone = true;
                            result = new IabResult(response, "Setup successful.");
                        }
                        else {
                            result = new IabResult(response, "Error checking for billing v3 support.");
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "RemoteException while setting up in-app billing.");
                    }
                    if (listener != null) {
                        listener.onIabSetupFinished(result);
                    }
                }
                
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    logDebug("Billing service disconnected.");
                    // While this is null, each operation gets a RemoteException from service() and
                    // reports -1001 until the service reconnects.
                    mService = null;
                }
            };
            // Even when this fails the connection is kept, so that dispose unbinds it.
            if (mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
                // On success the outcome arrives later, through onServiceConnected.
                return;
            }
        }
        // Reached when no service matched or bindService returned false. The listener is then
        // called synchronously with response 3.
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }
    
    /**
     * Unbinds the service. Disposes even while an asynchronous operation runs, but then throws to
     * tell the caller that the operation's result will not be delivered.
     */
    public void dispose() throws IabAsyncInProgressException {
        String dropped;
        // Reading and clearing the flag under the lock keeps a worker thread's flagEndAsync from
        // interleaving with it. dropped keeps the operation's name for the exception.
        synchronized (this) {
            dropped = mAsyncInProgress ? mAsyncOperation : null;
            mAsyncInProgress = false;
        }
        logDebug("Disposing.");
        // Clearing setup and marking disposed before unbinding means a late onServiceConnected
        // sees mDisposed and returns.
        mSetupDone = false;
        mDisposed = true;
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logDebug("Service was not bound.");
            }
        }
        mServiceConn = null;
        mService = null;
        // With the listener gone, a purchase result arriving later makes handleActivityResult
        // return false.
        mPurchaseListener = null;
        if (dropped != null) {
            // Thrown only after all cleanup, so the helper is already disposed when the caller
            // catches it.
            throw new IabAsyncInProgressException("Disposed while " + dropped + " was in progress.");
        }
    }
    
    /** Starts the store's purchase screen; its result must be passed to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // The state checks run before flagStartAsync, so a wrong state throws
        // IllegalStateException without marking an operation as running.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = service().getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP,
                    extraData);
            // A null bundle gives -1002 here, and the pendingIntent check below then never runs,
            // because the response check comes first.
            int response = responseCode(buyIntentBundle);
            PendingIntent pendingIntent = buyIntentBundle == null ? null
                    : (PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item " + sku);
            }
            else if (pendingIntent == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent for " + sku);
            }
            else {
                // Request code and listener are stored before the screen starts, so
                // handleActivityResult can find them. The async flag stays set until that result
                // arrives.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns without flagEndAsync, because the operation is still running.
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            // The flow never started, so no result is expected for it.
            mPurchaseListener = null;
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        }
        // Every failure path ends the operation and calls the listener synchronously with a null
        // purchase.
        logError("Purchase flow failed: " + result);
        flagEndAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }
    
    /** Returns false unless this is the result of the running purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for results that belong to other callers, and for repeated results after
        // the listener has been cleared.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is taken and the operation ended before the result is examined, so any
        // outcome leaves the helper free for the next operation, even one started from inside the
        // listener.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        
        IabResult result;
        Purchase purchase = null;
        // Cancel is checked first, even when data is present. Null data comes next, and any other
        // non-OK result code then gives -1006.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        }
        else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result.");
        }
        else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        else {
            // When getExtras returns null, responseCode turns that into -1002.
            int response = responseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            }
            else if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature.");
            }
            else if (!verifyPurchase(purchaseData, dataSignature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            }
            else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        // Returns true even on failure, because this flow has taken the result.
        return true;
    }
    
    /** Finds the owned "inapp" purchases whose signature verifies. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Runs on a new thread because the service calls are blocking cross-process calls.
        new Thread(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    queryPurchases(inventory);
                } catch (IabException e) {
                    result = e.getResult();
                    // On failure the listener gets a null inventory together with the error
                    // result.
                    inventory = null;
                }
                // Ends the operation on the worker thread before posting, so the listener can
                // start another one.
                flagEndAsync();
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // mDisposed is checked on the main thread when the result is delivered, so
                        // results that arrive after dispose are dropped.
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }).start();
    }
    
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                }
                flagEndAsync();
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (!mDisposed && listener != null) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }).start();
    }
    
    /**
     * Fetches owned items page by page until the continuation token is empty. For example, a first
     * page with token "t" and a second page with none take two calls. Entries that fail to verify
     * or parse are logged and skipped, without failing the query. A later entry with the same sku
     * replaces an earlier one. A RemoteException, including the one service() throws when
     * disconnected, becomes -1001.
     */
    void queryPurchases(Inventory inventory) throws IabException {
        String continueToken = null;
        try {
            do {
                Bundle owned = service().getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = responseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Only the data and signature lists are compared in size, and the loop walks the
                // data list.
                if (skus == null || data == null || signatures == null || signatures.size() != data.size()) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Bad response: owned item lists missing.");
                }
                for (int i = 0; i < data.size(); i++) {
                    if (!verifyPurchase(data.get(i), signatures.get(i))) {
                        logError("Purchase signature verification FAILED, left out: " + data.get(i));
                        continue;
                    }
                    try {
                        Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
                        inventory.mPurchaseMap.put(purchase.getSku(), purchase);
                    } catch (JSONException e) {
                        logError("Unparsable purchase data, left out: " + data.get(i));
                    }
                }
                // A page with no token ends the loop.
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        }
    }
    
    void consume(Purchase purchase) throws IabException {
        // Only "inapp" items can be consumed. Purchases built by this class always have that type.
        if (!ITEM_TYPE_INAPP.equals(purchase.mItemType)) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.mItemType + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // An empty token fails with -1007 before any service call is made.
        if (TextUtils.isEmpty(token)) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "Purchase is missing token for sku " + purchase.getSku());
        }
        try {
            int response = service().consumePurchase(3, mContext.getPackageName(), token);
            // A non-zero service answer is passed on as the exception's response code.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.", e);
        }
    }
    
    /** Checks the base64 SHA1withRSA signature of signedData against the public key. */
    boolean verifyPurchase(String signedData, String signature) {
        // Empty data, signature or key give false without trying to decode anything.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
            return false;
        }
        try {
            // The key is decoded again on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(Charset.forName("UTF-8")));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException e) {
            logError("Signature check failed: " + e);
        } catch (IllegalArgumentException e) {
            logError("Bad base64 in key or signature.");
        }
        return false;
    }
    
    /** The bound service, or a RemoteException when it is not connected. */
    IInAppBillingService service() throws RemoteException {
        // The volatile field is copied into a local once, so a disconnect between the check and
        // the use cannot make the caller get null.
        IInAppBillingService service = mService;
        if (service == null) {
            throw new RemoteException("Billing service not connected.");
        }
        return service;
    }
    
    /** RESPONSE_CODE of a service answer; missing means OK, as Play sometimes leaves it out. */
    static int responseCode(Bundle b) {
        // A missing bundle counts as -1002, so callers need no null check of their own.
        if (b == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object o = b.get(RESPONSE_CODE);
        // A missing code counts as 0.
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Any Number gives its int value, for example a Long 7 gives 7. Any other type gives
        // -1008.
        return o instanceof Number ? ((Number)o).intValue() : IABHELPER_UNKNOWN_ERROR;
    }
    
    void checkNotDisposed() {
        // Unchecked, because using a disposed helper is a programming error.
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
    }
    
    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }
    
    /**
     * Synchronized with flagEndAsync and dispose, so two threads cannot both claim the operation
     * slot.
     */
    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }
    
    /**
     * Called from worker threads as well as the main thread.
     */
    synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }
    
    void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
    
    void logError(String msg) {
        Log.e(TAG, "In-app billing error: " + msg);
    }
}
