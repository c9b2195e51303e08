/*
 * Filters supply their ffmpeg filter text through toString.
 */
package com.lorlalia.ffmpeg;

public interface FFMpegVideoFilter {
    public String toString();
}
