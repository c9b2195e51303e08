// Stand-in for the store's billing service: it answers unpaid. Nothing is owned and no buy intent
// is given, unless a test's own call to Stub.setOwnedForTest marks an item owned.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub implements IInAppBillingService {
        private static final ArrayList<String> owned = new ArrayList<>();

        /**
         * The binder is ignored, even a null one. The AIDL-generated asInterface returns null for
         * a null binder.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new Stub() {
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 0);
                    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
                    return bundle;
                }

                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 3);
                    return bundle;
                }
            };
        }

        /**
         * For tests only: the item counts as owned from now on (null clears the list).
         */
        public static void setOwnedForTest(String sku) {
            owned.clear();
            if (sku != null) {
                owned.add(sku);
            }
        }
    }
}
