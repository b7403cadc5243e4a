/*
 * Stand-in for the cloud storage sign-in. Sign-in service can't be had here: starting the
 * authentication opens the sign-in screen stand-in (AuthActivity) and always succeeds, and
 * finishing it links the session with a new token pair.
 */
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    private AccessTokenPair mAccessToken;
    private boolean mAuthenticated;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessToken) {
        mAccessToken = accessToken;
    }

    public boolean isLinked() {
        return mAccessToken != null;
    }

    public void startAuthentication(Context context) {
        mAuthenticated = true;
        context.startActivity(new Intent(context, AuthActivity.class));
    }

    public boolean authenticationSuccessful() {
        return mAuthenticated;
    }

    public void finishAuthentication() {
        mAuthenticated = false;
        mAccessToken = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public AccessTokenPair getAccessTokenPair() {
        return mAccessToken;
    }
}
