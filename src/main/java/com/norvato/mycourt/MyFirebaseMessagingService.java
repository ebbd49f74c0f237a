/*
 * Receives Firebase Cloud Messaging pushes, turns each data payload into a stored record and a
 * system notification, and plays a short sound at most once per 20 seconds. onCreate must run
 * first, because it sets up the preferences and the database helper that onMessageReceived uses. A
 * message with a case number gets an HTML case summary and one sound. Any other message has the
 * escaped line breaks in its body converted and gets a different sound. The token callback keeps
 * the latest FCM token in AppSession and, once a user email is known, posts it to the server
 * through the shared Volley queue.
 */
package com.norvato.mycourt;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Created in onCreate; each received message adds exactly one row through it.
     */
    private DatabaseHelper caseStore;
    private SharedPreferences prefs;

    /**
     * Static, so every instance shares one slot; each message puts a newly created player here and
     * then, in the same call, either starts it or releases it.
     */
    public static MediaPlayer player;

    /**
     * Posts a notification on the "helpMe" channel whose tap opens MainActivity with action_url as
     * an extra. Joining a value to "" turns a null argument into the text "null" instead of
     * throwing.
     */
    private void showHelpNotification(String id, String title, String body, String actionUrl, String type) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("action_url", "" + actionUrl);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK drops any
        // existing task so MainActivity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 19 and the MainActivity target match the PendingIntent built in
        // onMessageReceived, and extras are ignored when pending intents are matched.
        // FLAG_UPDATE_CURRENT therefore overwrites the extras of whichever one already exists.
        PendingIntent pIntent = PendingIntent.getActivity(this, 19, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "helpMe";
        String CHANNEL_TITLE = "Support Team";
        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.cross)
                .setContentTitle("" + title)
                .setContentText("" + body)
                .setAutoCancel(true)
                .setContentIntent(pIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; registering an id that already exists does not
        // replace the channel's settings.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_TITLE, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Uses the same id 0 as onMessageReceived, so each new notification replaces the one shown
        // before instead of stacking.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Sends the token and the current AppSession.userEmail as form fields. The response is ignored
     * and a failure is only logged, with no retry.
     */
    private void uploadToken(final String token){

        StringRequest request = new StringRequest(Request.Method.POST,AppConfig.BASE_URL + "/user/insert_token.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse","Volley Error From Firebase Class");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", ""+token);
                // Volley calls getParams when it builds the request body, so the email is the
                // value at send time, not the value when uploadToken was called.
                params.put("user_email", ""+ AppSession.userEmail);
                return params;
            }
        };
        AppSession.requestQueue(this).add(request);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Every field starts as an empty string, so a key missing from the payload is stored and
        // shown as "" rather than null.
        String title   = "";
        String desc    = "";
        String body = "";
        String parties = "";
        String venue = "";
        String caseNo  = "";
        String result  = "";
        String serialNo= "";
        String advocates = "";
        String caseFor = "";
        String date    = "";
        String courtName = "";
        String lastUpdateDate = "";
        String emailAddress = "";

        // Only the data payload is read. Title and body sent in a notification payload are not
        // looked at here.
        if (remoteMessage.getData().get("title") != null)
            title = remoteMessage.getData().get("title").toString();

        if (remoteMessage.getData().get("body") != null)
            desc = remoteMessage.getData().get("body").toString();

        if (remoteMessage.getData().get("serial_no") != null)
            serialNo = remoteMessage.getData().get("serial_no").toString();

        if (remoteMessage.getData().get("case_no") != null)
            caseNo = remoteMessage.getData().get("case_no").toString();

        if (remoteMessage.getData().get("case_for") != null)
            caseFor = remoteMessage.getData().get("case_for").toString();

        if (remoteMessage.getData().get("date") != null)
            date = remoteMessage.getData().get("date").toString();

        if (remoteMessage.getData().get("parties") != null)
            parties = remoteMessage.getData().get("parties").toString();

        if (remoteMessage.getData().get("result") != null)
            result = remoteMessage.getData().get("result").toString();

        if (remoteMessage.getData().get("advocates") != null)
            advocates = remoteMessage.getData().get("advocates").toString();

        if (remoteMessage.getData().get("venue") != null)
            venue = remoteMessage.getData().get("venue").toString();

        if (remoteMessage.getData().get("court_name") != null)
            courtName = remoteMessage.getData().get("court_name").toString();

        if (remoteMessage.getData().get("last_update") != null)
            lastUpdateDate = remoteMessage.getData().get("last_update").toString();

        if (remoteMessage.getData().get("user_email") != null)
            emailAddress = remoteMessage.getData().get("user_email").toString();


        // A non-empty case_no marks a case update. For example, a payload with case_no "45" takes
        // this branch, while one holding only title and body takes the else branch.
        if (caseNo != null && caseNo.length() > 0){
            int resId   = R.raw.mix_voice2;
            body        = "";

            // body is HTML markup (<b>, <br>) and is only stored; the notification below shows
            // desc instead.
            body        +=  "Last Update On<br>";
            body        +=  "<b>"+lastUpdateDate+"</b>"+"<br><br>";
            body        +=  "<b>Case No:</b> "+caseNo+"<br>";
            body        +=  "<b>Court Name:</b> "+courtName+"<br>";
            body        +=  "<b>Case For:</b> "+caseFor+"<br>";
            body        +=  "<b>Serial No:</b> "+serialNo+"<br>";
            body        +=  "<b>Parties:</b> "+parties+"<br>";
            body        +=  "<b>Advocates:</b> "+advocates+"<br>";
            body        +=  "<b>Venue:</b> "+venue+"<br>";
            body        +=  "<b>Result:</b> "+result;

            // MediaPlayer.create returns null when the resource cannot be prepared, which is why
            // player is null-checked before it is used further down.
            player = MediaPlayer.create(getApplicationContext(), resId);

        }else {
            // The Java literal becomes the regex (\\r\\n|\\n). It matches the typed text
            // backslash-r-backslash-n or backslash-n, not real newline characters. For example, a
            // body sent as a, backslash, n, b becomes "a<br>b", while real line breaks stay as
            // they are.
            body = desc.replaceAll("(\\\\r\\\\n|\\\\n)", "<br>");
            player = MediaPlayer.create(getApplicationContext(), R.raw.biman);
        }

        Random rand = new Random();
        // Gives a value from 0 to 998.
        int  suffix = rand.nextInt(999);
        long time = System.currentTimeMillis();
        // For a clock reading T and suffix 42 the id is "T_42". The random suffix separates
        // messages that arrive in the same millisecond, though it cannot rule out a repeat.
        String autoId = time+"_"+suffix;
        // Runs for every message, case or not. For a plain message, lastUpdateDate and caseNo are
        // stored as "".
        caseStore.insertCase(title,body,lastUpdateDate,autoId,caseNo, emailAddress);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("action", "notification");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same request code and target as in showHelpNotification, so this replaces the existing
        // pending intent's extras with just "action".
        PendingIntent pIntent = PendingIntent.getActivity(this, 19, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "myCourtChannel";
        String CHANNEL_TITLE = "MY COURT";

        // The content text is desc, the raw body, so a case message that carries no body key shows
        // only its title.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic__noti_juba)
                .setContentTitle("" + title)
                .setContentText("" + desc)
                .setAutoCancel(true)
                .setContentIntent(pIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_TITLE, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Id 0 again, so this replaces any notification either method posted earlier.
        notificationManager.notify(0, builder.build());

        // Play the sound at most once every 20 seconds
        long playTime = prefs.getLong("savedPlayTime", 0);
        long currentTime = System.currentTimeMillis();
        // savedPlayTime defaults to 0, so the first message always plays. For example, a sound
        // saved at 100000 ms and a message at 115000 ms give 15000 < 20000, so the new player is
        // released without playing.
        if (currentTime - playTime >= 20000) {
            if (player != null) {
                // Each player is released once its sound has played.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                // start() returns at once; release happens later in the completion listener, so
                // the player must not be released here.
                player.start();
            }

            //SAVE CURRENT TIME!!!
            SharedPreferences.Editor editor = prefs.edit();
            // Saved even when create returned null, so a failed create still starts a new
            // 20-second quiet window.
            editor.putLong("savedPlayTime", currentTime);
            editor.apply();
        } else if (player != null) {
            // Not played in the quiet window, so released at once.
            player.release();
        }

        try {
            // Sets AddCase.dialogShown to true after every message; the catch only prints a stack
            // trace.
            AddCase.dialogShown = true;
        }catch (Exception throwables){
            throwables.printStackTrace();
        }
    }

    // Called when a new FCM token is generated.
    @Override
    public void onNewToken(String token) {
        // The token is always kept in AppSession.fcmToken. It is uploaded only when the stored email
        // is longer than 5 characters.
        Log.d(TAG, "Refreshed token received");
        AppSession.fcmToken = token;
        //SEND TOKEN TO DATABASE FOR YOUR ACCOUNT!
        if (AppSession.userEmail != null && AppSession.userEmail.length() > 5){
            uploadToken(token);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields must be set here because onMessageReceived uses them without null checks.
        prefs = getApplicationContext().getSharedPreferences(
                getString(R.string.app_name), Context.MODE_PRIVATE);
        // The context passed here is the service itself.
        caseStore  = new DatabaseHelper(this);
    }
}
