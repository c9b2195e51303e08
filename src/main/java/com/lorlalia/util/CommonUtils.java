/*
 * Wraps a context for the network check and the rating prompt. The prompt's text and its
 * show-again flag are both kept in SSSharePreference.
 */
package com.lorlalia.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorlalia.R;
import com.lorlalia.helper.NetworkHelper;
import com.lorlalia.helper.SSSharePreference;

public class CommonUtils {
    private final Context context;

    public CommonUtils(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        return NetworkHelper.checkConn(context);
    }

    /**
     * The review prompt with the message the server sent. Rating opens the app's store page and
     * stops the prompt from showing again.
     */
    public void showFeedbackDialog() {
        final SSSharePreference preference = new SSSharePreference(context);
        // The later button only dismisses the dialog, so the review flag stays as it was and the
        // prompt can be shown again.
        new AlertDialog.Builder(context)
                .setMessage(preference.getAviaryMessage())
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is cleared before the store is opened, so the prompt stays off
                        // even if no store page can be shown.
                        preference.setReviewDisplay(false);
                        Uri page = Uri.parse("market://details?id=" + context.getPackageName());
                        // The market scheme opens the store app; if no activity handles it, the
                        // store's web page is opened instead.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, page));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
