/*
 * Shows an indeterminate progress dialog with a single Cancel button that reports to an optional
 * listener.
 */
package com.lorlalia.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorlalia.R;

/**
 * Progress shown while a video is encoded; Cancel tells the listener to stop the encoding.
 */
public class EncodingDialog extends ProgressDialog {
    private OnCancelEncodeListener mListener;

    public EncodingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.exporting_msg));
        setIndeterminate(true);
        // Back presses and outside taps can't close it, so the user can only leave through the
        // Cancel button.
        setCancelable(false);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, Cancel just closes the dialog without reporting.
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    public void setListener(OnCancelEncodeListener listener) {
        mListener = listener;
    }

    public interface OnCancelEncodeListener {
        void onCancel();
    }
}
