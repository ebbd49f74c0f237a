package com.norvato.mycourt;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * What the screens hand each other while the app runs: the signed-in user, the page WebPage shows,
 * the profile field UpdateProf edits, the last push token, and the app's request queue.
 */
public class AppSession {
    public static String userEmail;
    public static String displayName;
    public static Uri photoUri;
    public static String webUrl;
    public static String webTitle;
    /** "sms", "office" or "team": the field UpdateProf edits. */
    public static String updateAction;
    public static String smsMobile;
    public static String officeAddress;
    /** Team members joined with ", ". */
    public static String teamMembers;
    public static String fcmToken;
    public static String lastResponse;
    public static String sessionToken;
    private static RequestQueue requestQueue;

    /** One request queue for the app, so each request reuses its threads instead of starting new ones. */
    public static RequestQueue requestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }
}
