/*
 * Holds a low-resolution and a standard image address for one photo, each starting as an empty
 * string rather than null.
 */
package com.lorlalia.instagram.model;

public class InstagramPhoto {
    private String low_url = "";
    private String standard_url = "";

    public String getLow_url() {
        return low_url;
    }

    public void setLow_url(String low_url) {
        this.low_url = low_url;
    }

    public String getStandard_url() {
        return standard_url;
    }

    public void setStandard_url(String standard_url) {
        this.standard_url = standard_url;
    }
}
