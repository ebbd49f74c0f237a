package com.norvato.mycourt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BigImage and WebPage; the browser engine's part is played here by calling the clients. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void bigImageShowsThePendingBitmapZoomableAndBackCloses() {
        BigImage.pendingBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        BigImage screen = Robolectric.buildActivity(BigImage.class).setup().get();
        SubsamplingScaleImageView image = screen.findViewById(R.id.bigImage);
        assertTrue(image.hasImage());
        assertEquals(40, image.getSWidth());
        assertEquals(30, image.getSHeight());
        assertTrue(image.isZoomEnabled());
        screen.findViewById(R.id.imgBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webPageLoadsTheSessionPageAndKeepsLinksInside() {
        AppSession.webUrl = "https://example.org/privacy";
        AppSession.webTitle = "Privacy Policy";
        WebPage screen = Robolectric.buildActivity(WebPage.class).setup().get();
        WebView web = (WebView) ((LinearLayout) screen.findViewById(R.id.layProfileBalance)).getChildAt(0);
        assertEquals("https://example.org/privacy", shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy Policy", ((TextView) screen.findViewById(R.id.webTitile)).getText().toString());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/terms"));
        assertEquals("https://example.org/terms", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }
}
