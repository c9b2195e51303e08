/*
 * Formats an ffmpeg overlay filter placing the overlaid input at x, y: 5, 8 gives "overlay=5:8".
 */
package com.lorlalia.ffmpeg;

public class VideoOverlayFilter implements FFMpegVideoFilter {

    private int x;
    private int y;

    public VideoOverlayFilter(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {

         return "overlay=" + x + ":" + y;
    }
}
