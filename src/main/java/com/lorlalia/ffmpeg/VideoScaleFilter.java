/*
 * Formats an ffmpeg scale filter to width by height: 640, 360 gives "scale=640:360".
 */
package com.lorlalia.ffmpeg;

public class VideoScaleFilter implements FFMpegVideoFilter {

    private int width;
    private int height;

    public VideoScaleFilter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {

         return "scale=" + width + ":" + height;
    }
}
