package com.norvato.mycourt;

import android.net.Uri;

/**
 * What the screens hand each other while the app runs: the signed-in user, the page WebPage shows,
 * the profile field UpdateProf edits, and the last push token.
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
}
