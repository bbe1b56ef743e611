// Stand-in for the Facebook SDK's access token (a sign-in service, not rebuilt here): it carries
// the profile of the account that signed in.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    JSONObject getProfile() {
        return profile;
    }
}
