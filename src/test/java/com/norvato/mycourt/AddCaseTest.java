/*
 * Drives AddCase against TestBackend's stub server. Each test registers a user, signs in through
 * AppSession.userEmail and opens the screen. Case types are chosen through SearchableSpinner's
 * dialog, and results are read from the user's stored case set and from the dialog AddCase shows.
 * The tests cover a successful case and tender, inputs rejected before sending, a reply that
 * arrives after the screen is gone, and failure with no network.
 */
package com.norvato.mycourt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import pl.peltatro.searchablespinner.SearchableSpinner;
import stub.CourtBackend;

@RunWith(RobolectricTestRunner.class)
public class AddCaseTest {
    Set<String> cases;
    AddCase addCase;

    @Before
    public void setUp() throws Exception {
        CourtBackend.User user = new CourtBackend.User();
        TestBackend.start().users.put("ann@example.com", user);
        // Keeps the user's own case set, so assertions see exactly what the server stored for this
        // user.
        cases = user.cases;
        AppSession.userEmail = "ann@example.com";
        addCase = Robolectric.buildActivity(AddCase.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // TestBackend.start() runs after every test, including the one that calls
        // TestBackend.stop().
        TestBackend.start();
    }

    /**
     * Relies on the dialog's child order: child 0 is the search field and child 1 the list. The
     * search text must narrow the list to exactly one row, and tapping it must close the dialog.
     */
    private void pickCaseType(String search) {
        addCase.findViewById(R.id.searchableSpinner).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) layout.getChildAt(0)).setText(search);
        ListView list = (ListView) layout.getChildAt(1);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertFalse(dialog.isShowing());
    }

    private void addCase(String caseNo, String year) {
        ((EditText) addCase.findViewById(R.id.edCaseNo)).setText(caseNo);
        ((EditText) addCase.findViewById(R.id.edYear)).setText(year);
        addCase.findViewById(R.id.tvCaseAdd).performClick();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void caseOfAPickedTypeAndATenderAreAdded() throws Exception {
        pickCaseType("civil app");
        assertEquals("Civil Appeal", ((SearchableSpinner) addCase.findViewById(R.id.searchableSpinner)).getSelectedItem());
        addCase("3444", "2016");
        // The add request runs asynchronously; AddCase.dialogShown turning true marks the moment
        // its result dialog is up.
        TestBackend.waitFor(() -> AddCase.dialogShown);
        assertEquals("Case No. 3444/2016", dialogText(R.id.tvTitle));
        assertEquals("Civil Appeal 3444/2016 has been added.", dialogText(R.id.tvDis));
        assertTrue(cases.contains("Civil Appeal 3444/2016"));
        // A successful add empties the case number field.
        assertEquals("", ((EditText) addCase.findViewById(R.id.edCaseNo)).getText().toString());

        ((EditText) addCase.findViewById(R.id.edTenderNo)).setText("5521");
        addCase.findViewById(R.id.tvTenderAdd).performClick();
        TestBackend.waitFor(() -> dialogText(R.id.tvTitle).startsWith("Tender"));
        assertEquals("Tender No. 5521", dialogText(R.id.tvTitle));
        // The tender is stored as "Tender No. : 5521", a different form from the dialog title
        // "Tender No. 5521".
        assertTrue(cases.contains("Tender No. : 5521"));
    }

    @Test
    public void emptyFieldsAndNoTypeSendNothing() throws Exception {
        addCase("", "2016");
        assertEquals("Input Case No.", ((EditText) addCase.findViewById(R.id.edCaseNo)).getError().toString());
        addCase("3444", "");
        assertEquals("Input Year", ((EditText) addCase.findViewById(R.id.edYear)).getError().toString());
        addCase("3444", "2016");
        assertEquals("Please select Case Type", ShadowToast.getTextOfLatestToast());
        addCase.findViewById(R.id.tvTenderAdd).performClick();
        assertEquals("Write Tender No.", ((EditText) addCase.findViewById(R.id.edTenderNo)).getError().toString());
        TestBackend.settle();
        assertTrue(cases.isEmpty());
        assertFalse(AddCase.dialogShown);
    }

    @Test
    public void replyAfterTheScreenIsGoneShowsNoDialog() throws Exception {
        // A separate controller lets the test destroy this screen. The request is sent, then back
        // and destroy happen before settle delivers the reply, which must not raise a dialog.
        ActivityController<AddCase> screen = Robolectric.buildActivity(AddCase.class).setup();
        ((EditText) screen.get().findViewById(R.id.edTenderNo)).setText("5521");
        screen.get().findViewById(R.id.tvTenderAdd).performClick();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        TestBackend.settle();
        assertFalse(AddCase.dialogShown);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failureWithoutNetworkShowsTheNoInternetDialog() throws Exception {
        // With the server stopped and no active network, the failure takes the no-internet dialog
        // branch, and the typed tender number is kept.
        TestBackend.stop();
        shadowOf((ConnectivityManager) addCase.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) addCase.findViewById(R.id.edTenderNo)).setText("5521");
        addCase.findViewById(R.id.tvTenderAdd).performClick();
        TestBackend.waitFor(() -> AddCase.dialogShown);
        assertEquals("ইন্টারনেট সংযোগ নেই 😢", dialogText(R.id.tvTitle));
        assertEquals("5521", ((EditText) addCase.findViewById(R.id.edTenderNo)).getText().toString());
    }
}
