// Stand-in for Instagram's sign-in: authorize signs the user in at once, without Instagram's login
// page, and keeps a token for the client id.
package br.com.dina.oauth.instagram;

import android.content.Context;
import android.content.SharedPreferences;

public class InstagramApp {
    private final SharedPreferences preferences;
    private final String clientId;
    private OAuthAuthenticationListener listener;

    public InstagramApp(Context context, String clientId, String clientSecret, String callbackUrl) {
        this.preferences = context.getSharedPreferences("Instagram_Preferences", Context.MODE_PRIVATE);
        this.clientId = clientId;
    }

    public void setListener(OAuthAuthenticationListener listener) {
        this.listener = listener;
    }

    public boolean hasAccessToken() {
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        return preferences.getString("access_token", null);
    }

    public void authorize() {
        preferences.edit().putString("access_token", "token-" + clientId).commit();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);
    }
}
