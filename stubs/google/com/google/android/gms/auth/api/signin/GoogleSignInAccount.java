/* Stand-in for Google Sign-In's account (play-services-auth): the fields Login reads. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Holds account fields; display name joins both names, unlike the library's stored name.
 */
public class GoogleSignInAccount {
    private final String email, givenName, familyName;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String givenName, String familyName, Uri photoUrl) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return givenName + " " + familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
