/*
 * Tracks whether the pro item is owned, caching that as a boolean in the shared preferences file
 * named lorlalia, and drives the marketplace billing service to restore or buy it. Each flow binds
 * the service with its own ServiceConnection, whose connect callback stores the binder in mService
 * and then runs the query or the purchase, so mService is usable only between connect and
 * disconnect. Restoring looks through the owned items and, on a match, sets the cached flag and
 * fires the success callback. Buying launches the marketplace purchase screen from the context, so
 * that context must be an Activity. The dialogs route their buttons into these two flows.
 */
package com.lorlalia.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.lorlalia.MainActivity;
import com.lorlalia.R;

import java.util.ArrayList;

public class InAppPurchaseHelper {
    /**
     * Used for preferences, binding, dialogs and resources; the purchase path casts it to Activity
     * and the restore dialog to MainActivity, so those paths need an activity context.
     */
    private Context context;
    /**
     * Null until a connection callback stores the bound billing interface; cleared again on
     * disconnect.
     */
    IInAppBillingService mService;
    /**
     * Run after a restore check completes or when the checking connection drops; set through
     * setOnCheckingFinish.
     */
    private OnCheckingPurchasedFinish onCheckingFinish;
    private boolean isBindingService = false;
    /**
     * Static, so the instance setter replaces it for every helper instance at once.
     */
    public static OnPurchaseSuccess mOnPurchaseSuccess;
    /**
     * Notified with true when a restore check finds the pro item.
     */
    private OnSSPurchasedSuccess onSSPurchasedSuccess;

    public InAppPurchaseHelper(Context context) {
        this.context = context;
    }
    /**
     * Reads only the cached flag, defaulting to false when nothing has been stored; the billing
     * service is not contacted.
     */
    public boolean isPurchased() {
        boolean isPurchased = this.context.getSharedPreferences("lorlalia", Context.MODE_MULTI_PROCESS).getBoolean("isPurchased", false);
        return isPurchased;
    }
    /**
     * commit writes synchronously, so a following isPurchased call sees the new value.
     */
    public void setIsPurchased(boolean isPurchased) {
        SharedPreferences sp = context.getSharedPreferences("lorlalia", Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean("isPurchased", isPurchased).commit();
    }

    /**
     * Asynchronous: the check runs later in checkingPurchasedServiceConn.onServiceConnected, so
     * callers learn the result through the OnCheckingPurchasedFinish callback.
     */
    public void updatePurchasedProVersion() {
        // Start and bind to billing service from marketplace
        bindInAppService(checkingPurchasedServiceConn);
    }
    // Update the purchased pro version
    private void doUpdatePurchasedProVersion() throws RemoteException {
        // Quitting if the pro version is already purchased

        if (this.isPurchased()) {
            return;
        }
        // Billing API version 3, item type inapp, and a null continuation token, which requests
        // the first page of owned items.
        Bundle ownedItems = mService.getPurchases( 3, this.context.getPackageName(), "inapp", null );
        // Code 0 means success; any other code skips straight to the unbind below.
        int response = ownedItems.getInt( "RESPONSE_CODE" );
        if (response == 0) {
            ArrayList ownedSkus = ownedItems.getStringArrayList( "INAPP_PURCHASE_ITEM_LIST" );
            // Must match the product id used by the buy request in doPurchaseRemovingAdvItem.
            if (ownedSkus.contains( "com.lorlalia.pro" )) {
                // User purchased the pro version
                this.setIsPurchased( true );
                if( onSSPurchasedSuccess != null) {
                    onSSPurchasedSuccess.onSSPurchaseSuccess(true);
                }
            }
        }
        // Unbind with billing service marketplace when finish checking
        this.context.unbindService( checkingPurchasedServiceConn );
    }
    /**
     * Connection for the restore check; the finish callback runs both after a completed check and
     * when the service drops, so the progress dialog is closed either way.
     */
    ServiceConnection checkingPurchasedServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            Log.i("TCV","onServiceDisconnected");
            if(onCheckingFinish != null) {
                onCheckingFinish.onCheckingFinish();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            Log.i("TCV","onServiceConnected");
            try {
                doUpdatePurchasedProVersion();
                if(onCheckingFinish != null) {
                    onCheckingFinish.onCheckingFinish();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    // Purchase removing advertisement popup with the IAP
    private void purchaseRemovingAdvItem() {
        // Also asynchronous: doPurchaseRemovingAdvItem runs once purchasingServiceConn connects.
        bindInAppService(purchasingServiceConn);
    }
    // Service connection of purchasing in app
    ServiceConnection purchasingServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            Log.i("TCV","onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            Log.i("TCV","onServiceConnected");
            try {
                // This connection is not unbound after the purchase screen is launched.
                doPurchaseRemovingAdvItem();

            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    };
    // Start and bind with billing service from marketplace to make the purchasing
    private void bindInAppService(ServiceConnection serviceConn) {

        // Getting the billing service
        Intent serviceIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
        // Naming the package makes the intent explicit, since the platform rejects binding with an
        // implicit service intent.
        serviceIntent.setPackage( "com.android.vending" );
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later on
        // the main thread.
        this.context.bindService( serviceIntent, serviceConn, Context.BIND_AUTO_CREATE );

        this.isBindingService = true;
    }

    /**
     * Requires mService to be connected. Asks the service for a buy intent for the pro item and
     * launches it with request code 1001, so the outcome arrives in the activity's
     * onActivityResult rather than here.
     */
    public void doPurchaseRemovingAdvItem() throws RemoteException, IntentSender.SendIntentException {
        // The final argument is the developer payload sent with the purchase request.
        Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(), "com.lorlalia.pro", "inapp", "dfgnj24576dfhndfgh/24356234rtawert");
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // Without a BUY_INTENT the call ends with nothing shown to the user.
        if (pendingIntent != null) {
            ((Activity)context).startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
        }
    }

    /**
     * Replaces any earlier listener; the restore flow installs its own through this setter.
     */
    public void setOnCheckingFinish(OnCheckingPurchasedFinish checking) {
        this.onCheckingFinish = checking;
    }

    public interface OnCheckingPurchasedFinish {
        void onCheckingFinish();
    }
    public interface OnPurchaseSuccess {
        void isPurchased(boolean isPurchased);
    }
    public interface OnSSPurchasedSuccess {
        void onSSPurchaseSuccess(boolean isPurchased);
    }

    public void showLongVideoIAPDialog() {
        String message = this.context.getResources().getString(R.string.iap_dialog_longvideo);
        showIAPDialog(message);
    }

    public void showProItemIAPDialog() {
        String message = "It is pro item. Please purchase Pro version to unclock this item! Only $4.99!";
        showIAPDialog(message);
    }

    /**
     * Purchase starts the buy flow and Restore starts the check with a progress dialog; each
     * button cancels the dialog afterwards.
     */
    private void showIAPDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(message)
                .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        purchaseRemovingAdvItem();
                        dialog.cancel();
                    }
                })
                .setNeutralButton("Restore", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updatePurchasedProVersionWithProgessDialog();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Does nothing when the cached flag is already set. Otherwise shows a progress dialog,
     * installs a listener that reports the outcome and closes that dialog, then starts the bound
     * check; the listener is set before the bind so the connection callback finds it.
     */
    public void updatePurchasedProVersionWithProgessDialog() {
        if (this.isPurchased()) {
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(this.context);
        dialog.setMessage("Checking history ...");
        dialog.show();
        InAppPurchaseHelper.OnCheckingPurchasedFinish onCheckingPurchasedFinish = new InAppPurchaseHelper.OnCheckingPurchasedFinish() {
            @Override
            public void onCheckingFinish() {
                String message = null;
                Context appContext = context;
                // Connectivity is checked only after the query, to choose the message, so a failed
                // restore while offline is reported as a network problem.
                if (NetworkHelper.checkConn(appContext)) {
                    if (isPurchased()) {
                        message = "Restore purchase successfully";
                    } else {
                        message = "Restore purchase fail, please try again if you really purchased";
                    }
                } else {
                    message = "Please connect to internet before restoring";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message)
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                // This dialog is the outer ProgressDialog; the onClick parameter with the same
                // name shadows it only inside that listener.
                dialog.dismiss();
                // Re-reads the flag, which the check may have just set; the context must be a
                // MainActivity for this cast.
                if (isPurchased()) {
                    ((MainActivity)context).destroyAdv();
                }
            }
        };

        this.setOnCheckingFinish(onCheckingPurchasedFinish);
        this.updatePurchasedProVersion();
    }

    public void setOnSSPurchasedSuccess(OnSSPurchasedSuccess onSSPurchasedSuccess) {
        this.onSSPurchasedSuccess = onSSPurchasedSuccess;
    }
    /**
     * Writes the static field, affecting all instances.
     */
    public void setOnPurchaseSuccess(OnPurchaseSuccess OnPurchaseSuccess) {
        mOnPurchaseSuccess = OnPurchaseSuccess;
    }
}
