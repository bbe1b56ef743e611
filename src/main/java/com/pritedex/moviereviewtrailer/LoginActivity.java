/*
 * Signs the user in with Facebook and then with the app's own API. The button starts Facebook's
 * login, and on success a Graph "me" request fetches the profile. Each profile field is written to
 * Pref, and only then does login() run, because it reads those same keys back to build its form.
 * The reply's user_id and login_flag are stored before MainActivity opens and this screen
 * finishes, so Back does not return here. A cancelled login does nothing.
 */
package com.pritedex.moviereviewtrailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Facebook sign-in: keeps the profile that UserActivity shows, registers the user with the API
 * together with the push token, stores the user_id it answers, sets login_flag and opens
 * MainActivity.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Receives Facebook's login result. It is created and registered in onCreate, before the
     * button can start a login.
     */
    CallbackManager callbackManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // getString throws JSONException when id, name, first_name,
                                    // last_name or the picture URL is missing, and that skips
                                    // login() entirely. email uses optString, so a user who grants
                                    // no email is stored with an empty one.
                                    Pref.setValue(LoginActivity.this, "SocialId", object.getString("id"));
                                    Pref.setValue(LoginActivity.this, "name", object.getString("name"));
                                    Pref.setValue(LoginActivity.this, "firstname", object.getString("first_name"));
                                    Pref.setValue(LoginActivity.this, "lastname", object.getString("last_name"));
                                    Pref.setValue(LoginActivity.this, "email", object.optString("email"));
                                    Pref.setValue(LoginActivity.this, "profilepic",
                                            object.getJSONObject("picture").getJSONObject("data").getString("url"));
                                    // Runs only after all six values are stored, since login()
                                    // reads them back from Pref rather than taking them as
                                    // arguments.
                                    login();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Listing picture here is what makes the reply carry picture.data.url, which is
                // read above; the Graph API returns only a few default fields unless they are
                // named.
                parameters.putString("fields", "id,name,first_name,last_name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnFbLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests email along with the public profile. The email read above is only
                // present if the user grants it.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                        Arrays.asList("public_profile", "email"));
            }
        });
    }

    /**
     * Posts the stored profile and push token to the "login" endpoint. A failure shows an alert
     * whose Retry button calls this method again.
     */
    private void login() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.show();
        pd.setCancelable(false);
        // show() comes first because it builds the dialog's own window and layout. setContentView
        // then replaces that with the spinner layout on a transparent background.
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(R.layout.progressdialog);
        String url = getResources().getString(R.string.api_url) + "login";
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout comes from a string resource, so it must hold a plain integer, or parseInt
        // throws before any request is made.
        client.setTimeout(Integer.parseInt(getResources().getString(R.string.timeout)));
        RequestParams params = new RequestParams();
        params.put("social_id", Pref.getValue(this, "SocialId", ""));
        params.put("name", Pref.getValue(this, "name", ""));
        params.put("first_name", Pref.getValue(this, "firstname", ""));
        params.put("last_name", Pref.getValue(this, "lastname", ""));
        params.put("email", Pref.getValue(this, "email", ""));
        params.put("profile_pic", Pref.getValue(this, "profilepic", ""));
        // device_token falls back to "0" when no push token has been stored yet, while the profile
        // fields fall back to empty strings.
        params.put("device_token", Pref.getValue(this, "user_token", "0"));
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(LoginActivity.this);
                builder1.setTitle(R.string.alert_alert);
                builder1.setMessage(R.string.alert_responce_fail);
                builder1.setCancelable(true);
                // Retry runs login() again from the top, with a new progress dialog and client,
                // and reads Pref afresh.
                builder1.setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        login();
                    }
                });
                builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder1.create().show();
                pd.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The dialog is dismissed before parsing, so it goes away even when the body is
                // not JSON and the catch below swallows the error.
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // code is compared as text, so only the exact string "200" counts as success.
                    // Anything else shows the reply's status text and stays on this screen.
                    if (jsonObject.getString("code").equals("200")) {
                        Pref.setValue(LoginActivity.this, "user_id", jsonObject.getString("user_id"));
                        Pref.setValueboolean(LoginActivity.this, "login_flag", true);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("status"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
