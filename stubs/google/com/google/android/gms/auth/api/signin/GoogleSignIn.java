/*
 * Stand-in for Google Sign-In (play-services-auth), a sign-in service that is not rebuilt here.
 * The host's part (a run or a test) returns the sign-in result to Login.onActivityResult as an
 * Intent with the extras "email", "given_name", "family_name" and "photo_url".
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String photo = data.getStringExtra("photo_url");
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("given_name"), data.getStringExtra("family_name"),
                photo == null ? null : Uri.parse(photo)));
    }
}
