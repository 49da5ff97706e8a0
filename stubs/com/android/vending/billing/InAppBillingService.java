/*
 * Stand-in for Google Play's billing service. It answers unpaid: billing is available, nothing is
 * owned, and a purchase does not complete (its purchase screen only ever comes back cancelled).
 * Only a test's own call to markBought makes an item owned. Google Play hands the app this
 * service's binder; under Robolectric the test does.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InAppBillingService extends Service {

    private final Set<String> owned = ConcurrentHashMap.newKeySet();

    /** For tests only: the item counts as bought from now on. */
    public void markBought(String sku) {
        owned.add(sku);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle bundle = new Bundle();
                if (owned.contains(sku)) {
                    bundle.putInt("RESPONSE_CODE", 7);
                } else {
                    bundle.putInt("RESPONSE_CODE", 0);
                    Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
                    bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
                }
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> items = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                for (String sku : owned) {
                    items.add(sku);
                    data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}");
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                return bundle;
            }
        };
    }
}
