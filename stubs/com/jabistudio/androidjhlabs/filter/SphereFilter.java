// Stand-in for the Android port of the JH Labs sphere filter: hands the work to com.jhlabs filters.
package com.jabistudio.androidjhlabs.filter;

import java.awt.image.BufferedImage;

public class SphereFilter extends com.jhlabs.image.SphereFilter {

    /**
     * Filters ARGB pixels of a width x height image and returns the filtered pixels.
     */
    public int[] filter(int[] pixels, int width, int height) {
        BufferedImage source = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        source.setRGB(0, 0, width, height, pixels, 0, width);
        return filter(source, null).getRGB(0, 0, width, height, null, 0, width);
    }
}
