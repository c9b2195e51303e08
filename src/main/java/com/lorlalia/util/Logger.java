/*
 * Writes info-level messages to the Android log under the tag TCV.
 */
package com.lorlalia.util;

import android.util.Log;

public class Logger {
    public static void logTCV(String message) {
        Log.i("TCV", message);
    }
}
