// Stand-in for Facebook's sign-in: logIn signs the user in at once, without Facebook's login page.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logIn(Activity activity, Collection<String> permissions, LoginCallback callback) {
        AccessToken token = new AccessToken("token-" + activity.getPackageName());
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(token);
    }

    public interface LoginCallback {
        void onSuccess(AccessToken token);

        void onError(String error);
    }
}
