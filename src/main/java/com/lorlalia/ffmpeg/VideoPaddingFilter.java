/*
 * Formats an ffmpeg pad filter that enlarges the frame to width by height, places the input at x,
 * y and fills the rest with color, e.g. "pad=640:640:0:80:black".
 */
package com.lorlalia.ffmpeg;

public class VideoPaddingFilter implements FFMpegVideoFilter {

    private int width;
    private int height;
    private int x;
    private int y;
    private String color;

    public VideoPaddingFilter(int width, int height, int x, int y, String color) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.color = color;
    }

    @Override
    public String toString() {

         return "pad=" + width + ":" + height + ":" + x + ":" + y + ":" + color;
    }
}
