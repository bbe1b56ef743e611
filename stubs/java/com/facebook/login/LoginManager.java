// Stand-in for the Facebook SDK's login manager (a sign-in service, not rebuilt here): every login
// succeeds, on the main thread, as this one test account.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginManager {
    static final String TEST_ACCOUNT = "{\"id\":\"100000000000001\",\"name\":\"Test User\","
            + "\"first_name\":\"Test\",\"last_name\":\"User\",\"email\":\"test.user@example.com\","
            + "\"picture\":{\"data\":{\"url\":\"\"}}}";

    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private AccessToken currentToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        try {
            currentToken = new AccessToken(new JSONObject(TEST_ACCOUNT));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final LoginResult result = new LoginResult(currentToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }
}
