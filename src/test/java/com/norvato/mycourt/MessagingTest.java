package com.norvato.mycourt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stub.CourtBackend;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        AppSession.userEmail = "ann@example.com";
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static String hoursAgo(int hours) {
        return new SimpleDateFormat("MMM d, yyyy h:mm a").format(new Date(System.currentTimeMillis() - hours * 3600_000L));
    }

    private void receiveCaseUpdate(String title, String lastUpdate, String result) {
        Map<String, String> data = new HashMap<>();
        data.put("case_no", "Civil Appeal 3444/2016");
        data.put("title", title);
        data.put("body", title + " in Court No. 1");
        data.put("last_update", lastUpdate);
        data.put("user_email", "ann@example.com");
        data.put("court_name", "Court No. 1");
        data.put("parties", "Rahman vs State");
        data.put("advocates", "A. Karim");
        data.put("result", result);
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void caseUpdatesAreStoredNotifiedAndListed() throws Exception {
        receiveCaseUpdate("Listed for hearing", hoursAgo(72), "Adjourned to next week");
        receiveCaseUpdate("Order passed", hoursAgo(2), "Allowed with costs today");

        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("myCourtChannel", notification.getChannelId());
        assertEquals("Order passed", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Order passed in Court No. 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView cases = main.findViewById(R.id.listView);
        assertEquals(1, cases.getAdapter().getCount());
        assertEquals("Order passed", ((TextView) cases.getAdapter().getView(0, null, cases).findViewById(android.R.id.text2)).getText().toString());

        FloatingActivity floating = Robolectric.buildActivity(FloatingActivity.class,
                new Intent().putExtra("caseNo", "Civil Appeal 3444/2016")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView updates = floating.findViewById(R.id.listView);
        assertTrue(updates.isShown());
        assertEquals(2, updates.getAdapter().getCount());
        View newest = updates.getAdapter().getView(0, null, updates);
        View older = updates.getAdapter().getView(1, null, updates);
        String newestText = ((TextView) newest.findViewById(R.id.tvCaseNo)).getText().toString();
        String olderText = ((TextView) older.findViewById(R.id.tvCaseNo)).getText().toString();
        assertTrue(newestText.startsWith("Last Update On"));
        assertTrue(newestText.contains("Parties: Rahman vs State"));
        assertFalse(newestText.contains("Advocates"));
        assertTrue(newestText.endsWith("Result: Allowed with costs today"));
        assertTrue(olderText.startsWith("Court Name: Court No. 1"));
        assertFalse(olderText.contains("Parties"));
        assertEquals("2 hours ago", ((TextView) newest.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("3 days ago", ((TextView) older.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(R.drawable.new_icon, shadowOf(((ImageView) newest.findViewById(R.id.imageLeft)).getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) older.findViewById(R.id.imageLeft)).getDrawable());

        newest.findViewById(R.id.imageShare).performClick();
        Intent chooser = shadowOf(floating).getNextStartedActivity();
        assertEquals(newestText, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void generalMessageKeepsLineBreaksAndSoundWaitsTwentySeconds() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Notice");
        data.put("body", "Court closed\\nReopens Monday");
        data.put("user_email", "ann@example.com");
        service.onMessageReceived(new RemoteMessage(data));

        Cursor stored = new DatabaseHelper(service).findCaseByNumber("");
        assertTrue(stored.moveToNext());
        assertEquals("Court closed<br>Reopens Monday", stored.getString(2));
        assertEquals(1, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        long played = service.getSharedPreferences("MyCourt", Context.MODE_PRIVATE).getLong("savedPlayTime", 0);
        assertTrue(played > 0);
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(played, service.getSharedPreferences("MyCourt", Context.MODE_PRIVATE).getLong("savedPlayTime", 0));
    }

    @Test
    public void newTokenIsKeptAndUploadedOnlyWithAnEmail() throws Exception {
        CourtBackend.User user = new CourtBackend.User();
        TestBackend.start().users.put("ann@example.com", user);
        service.onNewToken("token-1");
        assertEquals("token-1", AppSession.fcmToken);
        TestBackend.waitFor(() -> "token-1".equals(user.token));
        assertEquals("token-1", user.token);

        AppSession.userEmail = null;
        service.onNewToken("token-2");
        TestBackend.settle();
        assertEquals("token-2", AppSession.fcmToken);
        assertEquals("token-1", user.token);
    }
}
