/*
 * Renders an ffmpeg transpose filter, e.g. a value of 1 gives transpose=1.
 */
package com.lorlalia.ffmpeg;

public class VideoTransposeFilter implements FFMpegVideoFilter {

    private int transpose;

    public VideoTransposeFilter(int transpose) {
        this.transpose = transpose;
    }

    @Override
    public String toString() {

         return "transpose=" + transpose;
    }
}
