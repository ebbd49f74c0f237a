/*
 * Opens MainActivity with one stored case and a profile photo served by a local HTTP server. The
 * test checks where each menu control leads and what it sets in AppSession, that a tap and a long
 * tap on the case row open FloatingActivity and CaseHistory with the case number, and that the
 * fetched photo is shown and handed to BigImage on tap.
 */
package com.norvato.mycourt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

/**
 * Native graphics make PNG encoding, decoding and pixel reads behave as on a device, so the
 * photo's size and colour can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        AppSession.userEmail = "ann@example.com";
        AppSession.photoUri = null;
    }

    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void opensEachScreen() throws Exception {
        // The photo host: a 6x4 green PNG at a web address.
        Bitmap png = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.GREEN);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // Port 0 lets the system pick a free port, which is read back to build the photo address.
        HttpServer photoHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        photoHost.createContext("/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        photoHost.start();
        AppSession.photoUri = Uri.parse("http://127.0.0.1:" + photoHost.getAddress().getPort() + "/photo.png");
        // One stored row for ann gives the list exactly one item.
        new DatabaseHelper(RuntimeEnvironment.getApplication())
                .insertCase("Hearing", "<b>Case No:</b> x", "Dec 1, 2026 10:00 AM", "1", "Civil Appeal 3444/2016", "ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        int[] controls = {R.id.tvAddCase, R.id.tvCauseList, R.id.tvRunningItem, R.id.tvSms, R.id.tvOffice, R.id.tvTeam};
        // The three arrays match by index. updateAction is reset before each click, so the null
        // entries show the first three controls leave it unset.
        String[] screens = {".AddCase", ".CauseList", ".RunningItem", ".UpdateProf", ".UpdateProf", ".UpdateProf"};
        String[] actions = {null, null, null, "sms", "office", "team"};
        for (int i = 0; i < controls.length; i++) {
            AppSession.updateAction = null;
            main.findViewById(controls[i]).performClick();
            assertEquals(screens[i], next(main));
            assertEquals(actions[i], AppSession.updateAction);
        }

        ListView list = main.findViewById(R.id.listView);
        // populateItems lays out the rows, so item 0 and child 0 exist for the clicks below.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent floating = shadowOf(main).getNextStartedActivity();
        assertEquals(".FloatingActivity", floating.getComponent().getShortClassName());
        assertEquals("Civil Appeal 3444/2016", floating.getStringExtra("caseNo"));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(".CaseHistory", next(main));
        assertEquals("Civil Appeal 3444/2016", CaseHistory.caseInfo);

        ImageView photo = main.findViewById(R.id.imgProfile);
        // Waits until the fetched 6-pixel-wide photo has replaced the placeholder; the host can be
        // stopped after that.
        TestBackend.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 6);
        photoHost.stop(0);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(4, shown.getHeight());
        assertEquals(Color.GREEN, shown.getPixel(2, 2));
        photo.performClick();
        assertEquals(".BigImage", next(main));
        // BigImage must receive the same bitmap object the view shows.
        assertSame(shown, BigImage.pendingBitmap);
    }
}
