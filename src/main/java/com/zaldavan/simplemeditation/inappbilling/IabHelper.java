/*
 * Wraps the billing service in steps that must run in order. startSetup binds and reports through
 * its listener once connected, and only then may launchPurchaseFlow and queryInventoryAsync use
 * the bound service. A purchase is finished when the caller's activity passes its onActivityResult
 * values to handleActivityResult, which matches the saved request code and hands the outcome once
 * to the saved listener. dispose unbinds and clears that state. Outcomes reach listeners as
 * IabResult values.
 */
package com.zaldavan.simplemeditation.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3): binds to it, buys an item through
 * Google Play's purchase screen and asks which items the user owns.
 */
public class IabHelper {

    /**
     * Non-negative codes come from Google Play; the negative ones are this class's own, so the two
     * sets never overlap.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Holds the application context, so keeping this helper past an activity's life does not keep
     * that activity alive.
     */
    Context mContext;
    /**
     * Set when the connection comes up and cleared on disconnect or dispose; while it is null, the
     * calls below fail and report an error result.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Saved by launchPurchaseFlow and read by handleActivityResult. Only one purchase can be
     * pending, because a second launch overwrites both fields.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * Both listener calls inside the connection run from the callback, which Android delivers on
     * the main thread; when binding is refused, the listener is called at once from here.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks whether API version 3 supports one-time items; any non-zero answer is
                    // passed on as a failed setup.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (Exception e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the Play Store package makes the service intent explicit, which bindService
        // requires on Android 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not try to unbind a connection that never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // If setup has not connected, mService is null; the exception is caught below and
            // reported as a send-intent failure.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A bundle without a response code counts as OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Saved only after the buy intent is obtained, so an early failure leaves no pending
            // purchase to match.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result comes back later to the activity's onActivityResult with this request
            // code.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            Log.i("My", "Exception from launchPurchaseFlow: " + e);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the purchase screen's result; returns false when the request code is not the
     * purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False for a foreign request code or when nothing is pending, so the caller can handle
        // the result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a repeated delivery of the same result returns
        // false instead of reporting twice.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // The cases: RESULT_OK with response 0 parses the purchase; RESULT_OK with another
        // response, say 7, reports that 7; RESULT_CANCELED reports -1005; any other result code
        // reports -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            try {
                // JSON that cannot be parsed is reported as IABHELPER_UNKNOWN_ERROR instead of a
                // purchase.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Asks off the main thread which items the user owns; the listener is called on the main
     * thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Tied to the main looper, so the listener runs on the main thread whichever thread calls
        // this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Starts a fresh thread for each call, because the billing call blocks and would otherwise
        // block the main thread.
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                final Inventory inventory = new Inventory();
                try {
                    Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = ownedItems.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        // Each owned item is added under its SKU. An absent list throws here and,
                        // like any exception in this block, turns into IABHELPER_REMOTE_EXCEPTION
                        // with an empty or partial inventory.
                        for (String purchaseData : purchaseDataList) {
                            inventory.addPurchase(new Purchase(purchaseData));
                        }
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                    } else {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    }
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    public void run() {
                        // The inventory is passed even on failure, possibly empty, so callers
                        // should check the result first.
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        // Unbinds only if startSetup bound the service; a second call to dispose does nothing,
        // since the connection is already cleared.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }
}
