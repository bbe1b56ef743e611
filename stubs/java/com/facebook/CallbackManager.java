// Stand-in for the Facebook SDK's callback manager (a sign-in service, not rebuilt here): the
// handle under which a screen registers its login callback with LoginManager.
package com.facebook;

public final class CallbackManager {
    private CallbackManager() {
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
