/*
 * Checks that CaseHistory loads the court's case search page and then injects JavaScript. The
 * script carries the division, case type id, case number and year, or a tender number, parsed from
 * CaseHistory.caseInfo. The test plays the browser's part by calling onPageFinished and the
 * evaluation callback itself, then reads the last loaded URL or evaluated script.
 */
package com.norvato.mycourt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The browser engine's part is played here: the test fires the WebViewClient's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class CaseHistoryTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    /** Opens the screen for caseInfo and finishes loading the court's search page. */
    private static CaseHistory open(String caseInfo) {
        CaseHistory.caseInfo = caseInfo;
        CaseHistory screen = Robolectric.buildActivity(CaseHistory.class).setup().get();
        WebView web = screen.findViewById(R.id.mWebView);
        // The search page address is Constants.baseUrl plus the case_search.php query.
        String searchPage = Constants.baseUrl + "?page=case_search.php";
        assertEquals(searchPage, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, searchPage);
        return screen;
    }

    private static String injected(CaseHistory screen) {
        return shadowOf((WebView) screen.findViewById(R.id.mWebView)).getLastEvaluatedJavascript();
    }

    @Test
    public void caseSearchIsInjectedAndShowHistoryReachesTheBackendPage() {
        CaseHistory screen = open("Civil Appeal 3444/2016");
        // "Civil Appeal 3444/2016" becomes division 1, type id 35, number 3444 and year 2016.
        assertTrue(injected(screen).startsWith("javascript:var div_id =1;var case_type_id =35;var case_number =3444;var year =2016;"));

        WebView web = screen.findViewById(R.id.mWebView);
        ShadowWebView shadow = shadowOf(web);
        // The script's callback is answered with "null". After 2.5 s on the main looper, the
        // history button must be visible.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(screen.findViewById(R.id.bHistory).isShown());

        screen.findViewById(R.id.bHistory).performClick();
        // Pressing history loads a javascript: URL that reads form3 and points the page at the
        // backend's case_history.php with the page HTML.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:var myHtml = document.forms['form3']"));
        assertTrue(shadow.getLastLoadedUrl().contains(AppConfig.BASE_URL + "/user/v2/case_history.php?html="));

        shadow.getWebViewClient().onPageFinished(web, AppConfig.BASE_URL + "/user/v2/case_history.php?html=1,x@");
        // After the backend page finishes and 1.5 s pass, the web view shows and the loading
        // layout is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(web.isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.layLoad).getVisibility());
    }

    @Test
    public void tenderAndUnknownTypes() {
        // A tender "987/A" is injected as a quoted string with the slash escaped as \/.
        assertTrue(injected(open("Tender No. : 987/A")).startsWith("javascript:var tender_no =\"987\\/A\";"));
        // For a writ petition, only the search page load checked inside open is asserted.
        open("Writ Petition 120/2024");
        // A type the screen does not recognise gets zeros for every search value.
        assertTrue(injected(open("Strange Matter 12/2020")).startsWith(
                "javascript:var div_id =0;var case_type_id =0;var case_number =0;var year =0;"));
    }
}
