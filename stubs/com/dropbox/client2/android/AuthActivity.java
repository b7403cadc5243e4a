/*
 * Stand-in for the cloud storage sign-in screen. The sign-in service can't be had here and the
 * sign-in always succeeds, so the screen closes as soon as it opens, and the app that started it
 * resumes to finish the authentication.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
