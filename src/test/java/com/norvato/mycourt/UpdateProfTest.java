package com.norvato.mycourt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.CourtBackend;

@RunWith(RobolectricTestRunner.class)
public class UpdateProfTest {
    CourtBackend.User user;

    @Before
    public void setUp() throws Exception {
        user = new CourtBackend.User();
        TestBackend.start().users.put("ann@example.com", user);
        AppSession.userEmail = "ann@example.com";
    }

    private static UpdateProf open(String action) {
        AppSession.updateAction = action;
        return Robolectric.buildActivity(UpdateProf.class).setup().get();
    }

    private static void set(UpdateProf screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String reply() throws Exception {
        AddCase.dialogShown = false;
        TestBackend.waitFor(() -> AddCase.dialogShown);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDis)).getText().toString();
    }

    @Test
    public void smsOfficeAndTeamReachTheServer() throws Exception {
        UpdateProf sms = open("sms");
        set(sms, R.id.edMobile, "01712345678");
        sms.findViewById(R.id.tvUpdateMobile).performClick();
        assertEquals("SMS number updated: 01712345678", reply());
        assertEquals("01712345678", user.smsMobile);

        UpdateProf office = open("office");
        set(office, R.id.edMobile, "Dhaka Bar, Room 5");
        office.findViewById(R.id.tvUpdateMobile).performClick();
        assertEquals("Office address updated: Dhaka Bar, Room 5", reply());
        assertEquals("Dhaka Bar, Room 5", user.officeAddress);

        UpdateProf team = open("team");
        set(team, R.id.edTeam1, "Alice Khan");
        set(team, R.id.edTeam2, "Bob Das");
        set(team, R.id.edTeam3, "Carol Roy");
        team.findViewById(R.id.imgCross2).performClick();
        assertEquals("Team updated: Alice Khan, , Carol Roy", reply());
        assertEquals("Alice Khan, , Carol Roy", user.team);
    }

    @Test
    public void wrongOrEmptyFieldsShowErrorsAndSendNothing() throws Exception {
        UpdateProf sms = open("sms");
        set(sms, R.id.edMobile, "0171234567");
        sms.findViewById(R.id.tvUpdateMobile).performClick();
        assertEquals("সঠিক মোবাইল নম্বর লিখুন", ((EditText) sms.findViewById(R.id.edMobile)).getError().toString());

        UpdateProf office = open("office");
        office.findViewById(R.id.tvUpdateMobile).performClick();
        assertEquals("অফিসের ঠিকানা লিখুন", ((EditText) office.findViewById(R.id.edMobile)).getError().toString());

        TestBackend.settle();
        assertNull(user.smsMobile);
        assertNull(user.officeAddress);
    }

    @Test
    public void replyAfterTheScreenIsGoneShowsNoDialog() throws Exception {
        AppSession.updateAction = "office";
        ActivityController<UpdateProf> screen = Robolectric.buildActivity(UpdateProf.class).setup();
        set(screen.get(), R.id.edMobile, "Dhaka Bar, Room 5");
        screen.get().findViewById(R.id.tvUpdateMobile).performClick();
        AddCase.dialogShown = false;
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        TestBackend.settle();
        assertFalse(AddCase.dialogShown);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
