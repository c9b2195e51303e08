// Stand-in for Facebook's sign-in: the signed-in user's token.
package com.facebook;

public class AccessToken {
    /**
     * Here this is a plain static field; Facebook's SDK also caches the current token in storage.
     */
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
