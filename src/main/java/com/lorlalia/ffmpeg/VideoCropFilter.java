/*
 * Formats an ffmpeg crop filter keeping a width-by-height region from corner x, y: 200, 100, 10,
 * 20 gives "crop=200:100:10:20".
 */
package com.lorlalia.ffmpeg;

public class VideoCropFilter implements FFMpegVideoFilter {

    private int width;
    private int height;
    private int x;
    private int y;

    public VideoCropFilter(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {

         return "crop=" + width + ":" + height + ":" + x + ":" + y;
    }
}
