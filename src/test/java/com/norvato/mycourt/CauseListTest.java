/*
 * Tests CauseList against the stub backend for a user with one stored case, "Civil Appeal
 * 3444/2016". After a date is picked, the screen either lists the user's rows for that day, with a
 * details dialog and sharing, or shows its no-data pane. With the server stopped, it shows an
 * error pane. Each load is treated as finished once the progress bar is GONE.
 */
package com.norvato.mycourt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.CourtBackend;

@RunWith(RobolectricTestRunner.class)
public class CauseListTest {
    CauseList causeList;

    @Before
    public void setUp() throws Exception {
        CourtBackend.User user = new CourtBackend.User();
        user.cases.add("Civil Appeal 3444/2016");
        TestBackend.start().users.put("ann@example.com", user);
        AppSession.userEmail = "ann@example.com";
        causeList = Robolectric.buildActivity(CauseList.class).setup().get();
        // The screen starts a load on open; the test waits for it before touching anything.
        TestBackend.waitFor(() -> causeList.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.start();
    }

    private String text(int id) {
        return ((TextView) causeList.findViewById(id)).getText().toString();
    }

    /**
     * DatePicker months are zero-based, so pickDate(2026, 11, 20) is shown as 20-12-2026. The
     * positive button is pressed directly to confirm the date and start the load.
     */
    private void pickDate(int year, int month, int day) throws Exception {
        causeList.findViewById(R.id.layDatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitFor(() -> causeList.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void pickedDateShowsTheUsersRowsWithDetailsAndShare() throws Exception {
        pickDate(2026, 11, 20);
        assertTrue(causeList.findViewById(R.id.layHomeScroll).isShown());
        // The count in the title is the number of rows for the date: one stored case gives (1).
        assertEquals("আমার কজ লিস্ট (1)", text(R.id.webTitile));
        assertEquals("Your updates for 20-12-2026", text(R.id.tvTime));

        ListView list = causeList.findViewById(R.id.listViewHome);
        // The row is built straight from the adapter, so no layout pass is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Civil Appeal 3444/2016", ((TextView) row.findViewById(R.id.tvCase)).getText().toString());
        row.findViewById(R.id.layCaseTitle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Civil Appeal 3444/2016", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        String details = ((TextView) dialog.findViewById(R.id.tvDis)).getText().toString();
        assertTrue(details.contains("Case No: C.A. 3444 of 2016"));
        assertTrue(details.contains("Result: Adjourned"));

        dialog.findViewById(R.id.tvShare).performClick();
        Intent chooser = shadowOf(causeList).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text shared through the chooser must equal the details shown in the dialog.
        assertEquals(details, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dateWithoutRowsAndUnreachableServerShowTheirPanes() throws Exception {
        // The stub has no rows for the 25th, so the no-updates pane shows with that date in its
        // title and the list pane is hidden.
        pickDate(2026, 11, 25);
        assertTrue(causeList.findViewById(R.id.layNoNet).isShown());
        assertEquals("25-12-2026 তারিখের জন্য কোন আপডেট নেই", text(R.id.tvTitleNoNet));
        assertEquals(View.GONE, causeList.findViewById(R.id.layHomeScroll).getVisibility());

        // With the server stopped, pressing refresh must end in the generic error text and the
        // refresh pane.
        TestBackend.stop();
        causeList.findViewById(R.id.imgRefresh).performClick();
        TestBackend.waitFor(() -> causeList.findViewById(R.id.layNoNet).isShown());
        assertEquals("Something Went Wrong!", text(R.id.tvTitleNoNet));
        assertTrue(causeList.findViewById(R.id.layRefreshNoNet).isShown());
    }
}
