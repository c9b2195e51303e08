package com.lorlalia.util;

import android.content.Context;

/**
 * App-wide values: the capture flag, the screen width and the server addresses. Each address is a
 * setting (a system property) whose default is the address the app uses.
 */
public class Constants {
    /**
     * Set when the camera returns a recording, so its path counts as a video.
     */
    public static boolean isVideoCaptured = false;

    public static int SCREEN_WIDTH(Context context) {
        // Pixels across the display as it is currently turned.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The app's own server: ads list and app status.
     */
    public static String appServerAddress() {
        // The trailing slash is needed, because request paths such as "get_app_status" are
        // appended directly.
        return System.getProperty("lorlalia.app_server", "http://203.0.113.10/photoblur/api/applications/");
    }

    public static String instagramApiAddress() {
        return System.getProperty("lorlalia.instagram_api", "https://api.instagram.com/v1/");
    }

    public static String graphApiAddress() {
        // Paths such as "me/photos" are appended directly, so the trailing slash is needed.
        return System.getProperty("lorlalia.graph_api", "https://graph.facebook.com/");
    }
}
