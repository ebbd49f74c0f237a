/*
 * Covers Login's sign-in flow against the stub backend, with the test acting as the sign-in host.
 * signIn answers Login's request with an account or with an empty result. An unregistered user
 * sees the trial offer and an order form whose inputs are validated; a valid order registers the
 * user and opens MainActivity. Other tests cover a cancelled sign-in, the contact and privacy
 * links, sign-out, and the back key.
 */
package com.norvato.mycourt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.CourtBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    CourtBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.users.clear();
    }

    /** The host's part: the sign-in screen returns this account to Login. */
    private Login signIn(String email) throws Exception {
        // The sign-in button is a ViewGroup, so its first child takes the click. The Intent Login
        // starts is answered with RESULT_OK, carrying the account as extras; a null email sends an
        // Intent with no extras.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        Intent account = email == null ? new Intent() : new Intent().putExtra("email", email)
                .putExtra("given_name", "Ann").putExtra("family_name", "Rahman");
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, account);
        return login;
    }

    private static void order(Login login, String mobile, String office) {
        ((EditText) login.findViewById(R.id.edMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.edOffice)).setText(office);
        login.findViewById(R.id.bOrderApp).performClick();
    }

    @Test
    public void launcherActivityShowsTheSignInButton() throws Exception {
        // The launcher activity is found from the manifest, so the test follows whatever the app
        // declares as its entry point.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity start = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        assertTrue(start instanceof Login);
        assertTrue(start.findViewById(R.id.sign_in_button).isShown());
    }

    @Test
    public void unregisteredUserOrdersThenSignsInAgainStraightToMain() throws Exception {
        final Login login = signIn("ann@example.com");
        TestBackend.waitFor(() -> login.findViewById(R.id.layProfile).isShown());
        assertEquals("Hello Ann,", ((TextView) login.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(login.findViewById(R.id.layOffer).isShown());
        assertTrue(((TextView) login.findViewById(R.id.tvOffer)).getText().toString().contains("7 days FREE TRIAL"));

        // Ten digits for the mobile number are rejected and eleven accepted. "Dhaka" is rejected
        // as an office where "Dhaka Bar, Room 5" is accepted. Nothing reaches the server until
        // both inputs pass.
        order(login, "0171234567", "Dhaka Bar, Room 5");
        assertNotNull(((EditText) login.findViewById(R.id.edMobile)).getError());
        order(login, "01712345678", "Dhaka");
        assertNotNull(((EditText) login.findViewById(R.id.edOffice)).getError());
        assertTrue(backend.users.isEmpty());

        order(login, "01712345678", "Dhaka Bar, Room 5");
        TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("01712345678", backend.users.get("ann@example.com").mobile);
        // The registration email is saved under REG_EMAIL in the "MyCourt" preferences.
        // MainActivity reads that key when AppSession.userEmail is null.
        assertEquals("ann@example.com", login.getSharedPreferences("MyCourt", Context.MODE_PRIVATE).getString("REG_EMAIL", ""));

        // A second sign-in by the now-registered user skips the form, opens MainActivity and
        // finishes Login.
        final Login again = signIn("ann@example.com");
        TestBackend.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void cancelledSignInLeavesTheLoginLayout() throws Exception {
        // An empty result, with no email, leaves the login layout in place.
        Login login = signIn(null);
        TestBackend.settle();
        assertTrue(login.findViewById(R.id.layLogin).isShown());
        assertEquals(View.GONE, login.findViewById(R.id.layProfile).getVisibility());
    }

    @Test
    public void orderFormLinksSignOutAndBackTwice() throws Exception {
        final Login login = signIn("bob@example.com");
        TestBackend.waitFor(() -> login.findViewById(R.id.layProfile).isShown());

        // The mobile row copies its shown text to the clipboard. The email row opens a chooser for
        // a message/rfc822 mail.
        login.findViewById(R.id.layDevMobile).performClick();
        ClipboardManager clipboard = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(((TextView) login.findViewById(R.id.tvDevMobile)).getText().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        login.findViewById(R.id.layDevEmail).performClick();
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        TextView privacy = login.findViewById(R.id.tvPrivacy22);
        Spanned text = (Spanned) privacy.getText();
        // The privacy text holds a ClickableSpan; firing it sets AppSession.webTitle and opens
        // WebPage.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(privacy);
        assertEquals(WebPage.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Privacy Policy", AppSession.webTitle);

        login.findViewById(R.id.layLogout).performClick();
        TestBackend.waitFor(() -> login.findViewById(R.id.layLogin).isShown());
        assertEquals(View.GONE, login.findViewById(R.id.layProfile).getVisibility());

        // The first back press starts nothing; the second sends the user to the home screen.
        login.onBackPressed();
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        login.onBackPressed();
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
