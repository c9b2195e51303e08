/*
 * Stores the background choice, review and message settings and open counters in the shared
 * preferences file named lorlalia, the same file that InAppPurchaseHelper reads its purchase flag
 * from. Each setter commits immediately. The background setters keep the choices partly exclusive:
 * a non-null asset or photo resets the color to -1, and a color other than -1 clears the asset.
 */
package com.lorlalia.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SSSharePreference {
    private final Context context;

    public SSSharePreference(Context context) {
        this.context = context;
    }

    /**
     * Looked up on every call; this class caches nothing.
     */
    private SharedPreferences getSharePreference(String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public String getCurrentBackgroundAssert() {
        // Defautl null
        return this.getSharePreference("lorlalia")
                .getString("background_assert", null);
    }

    /**
     * A non-null asset resets the color to -1; because that value is -1, the nested color setter
     * does not clear the asset again, so the two setters do not recurse.
     */
    public void setCurrentBackgroundAssert(String asert) {
        if (asert != null) {
            this.setCurrentBackgroundColor(-1);
        }

        SharedPreferences sp = this.getSharePreference("lorlalia");
        sp.edit().putString("background_assert", asert).commit();
    }

    public String getCurrentBackgroundPhoto() {
        // Defautl null
        return this.getSharePreference("lorlalia")
                .getString("background_photo", null);
    }

    /**
     * A non-null photo resets the color to -1 but leaves a stored asset as it is.
     */
    public void setCurrentBackgroundPhoto(String photoPath) {
        if (photoPath != null) {
            this.setCurrentBackgroundColor(-1);
        }

        SharedPreferences sp = this.getSharePreference("lorlalia");
        sp.edit().putString("background_photo", photoPath).commit();
    }

    /**
     * -1 also serves as the unset marker, since the other setters write it to clear the color.
     */
    public int getCurrentBackgroundColor() {
        // Default white color
        return this.getSharePreference("lorlalia")
                .getInt("background_color", -1);
    }

    /**
     * A color other than -1 clears the asset, but a stored background photo is left as it is.
     */
    public void setCurrentBackgroundColor(int color) {
        if (color != -1) {
            this.setCurrentBackgroundAssert(null);
        }

        SharedPreferences sp = this.getSharePreference("lorlalia");
        sp.edit().putInt("background_color", color).commit();
    }
    
    public void setReviewDisplay( boolean display ) {
        SharedPreferences sp = this.getSharePreference("lorlalia");
        sp.edit().putBoolean( "isReviewDisplay", display ).commit();
    }
    
    public boolean getReviewDisplay() {
        // Defaults to true, so review display is on until something sets it to false.
        return this.getSharePreference("lorlalia")
                .getBoolean( "isReviewDisplay", true );
    }
    
    public void setAviaryMessage(String message){
        SharedPreferences sp = this.getSharePreference("lorlalia");
        sp.edit().putString( "aviaryMessage", message ).commit();
    }
    
    public String getAviaryMessage() {
        return this.getSharePreference("lorlalia")
                .getString( "aviaryMessage", "");
    }
    
    public void setMessage(String value){
        SharedPreferences sp = this.getSharePreference("lorlalia");
        sp.edit().putString( "message", value ).commit();
    }
    
    public void setAfterTime(int time){
        SharedPreferences sp = this.getSharePreference("lorlalia");
        sp.edit().putInt( "afterTime", time ).commit();
    }
    
    /**
     * Defaults to 0 when unset, as do the usage and open-count getters below.
     */
    public int getAfterTime() {
        return this.getSharePreference("lorlalia")
                .getInt( "afterTime", 0);
    }
    
    public void setAfterUsage(int time){
        SharedPreferences sp = this.getSharePreference("lorlalia");
        sp.edit().putInt( "afterUsage", time ).commit();
    }
    
    public int getAfterUsage() {
        return this.getSharePreference("lorlalia")
                .getInt( "afterUsage", 0);
    }
    
    
    public void setCurrentOpenCount(int count){
        SharedPreferences sp = this.getSharePreference("lorlalia");
        sp.edit().putInt( "currentCount", count ).commit();
    }
    
    public int getCurrentOpenCount() {
        return this.getSharePreference("lorlalia")
                .getInt( "currentCount", 0);
    }

    /**
     * Reset stored values in share preference
     */
    public void resetStoredBackgroundValue() {
        // Three separate commits; with null and -1 arguments none of the cross-resets fire, so the
        // asset and photo end up null and the color -1.
        this.setCurrentBackgroundAssert(null);
        this.setCurrentBackgroundColor(-1);
        this.setCurrentBackgroundPhoto(null);
    }
}
