/*
 * Screen that shows the page at AppSession.webUrl under AppSession.webTitle, in a WebView built in
 * code and added to the profile layout. The view runs with JavaScript and file access enabled and
 * a fixed mobile browser user agent, and every link loads inside the same view. Its chrome client
 * ties the progress bar to page loading and lets page video go fullscreen by laying the player's
 * view over the whole window, then restores the window's earlier state when fullscreen ends.
 */
package com.norvato.mycourt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WebPage extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    TextView titleText;
    ImageView backImage;
    LinearLayout profileLayout;
    /**
     * Replaces the WebView's own user agent string, so the servers it reaches see this fixed phone
     * browser.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);

        progressBar = findViewById(R.id.progressBar);

        titleText = findViewById(R.id.webTitile);

        backImage = findViewById(R.id.imgBack);

        profileLayout = findViewById(R.id.layProfileBalance);

        // Created in code rather than taken from the layout, so its size, padding and scroll bar
        // are set here before it is added to profileLayout.
        webView = new WebView(this);

        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.setFitsSystemWindows(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setPadding(15, 15, 15, 15);
        profileLayout.addView(webView);

        webView.getSettings().setUserAgentString (USER_AGENT);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new UrlLoadingClient());
        webView.setWebChromeClient(new FullscreenChromeClient());
        // Concatenating with "" turns a null url or title into the text "null" instead of passing
        // null.
        webView.loadUrl(""+AppSession.webUrl);

        titleText.setText(""+AppSession.webTitle);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

    }

    private class UrlLoadingClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url){
            webView.loadUrl(url);
            return true;
        }

    }

    private class FullscreenChromeClient extends WebChromeClient {

        /**
         * Non-null only while fullscreen video is showing; getDefaultVideoPoster and
         * onShowCustomView both test it.
         */
        private View customView;
        private CustomViewCallback customViewCallback;
        /**
         * The orientation and system UI flags are saved when fullscreen starts and put back when
         * it ends.
         */
        private int originalOrientation;
        private int originalSystemUiVisibility;

        FullscreenChromeClient() {}

        @Override
        public Bitmap getDefaultVideoPoster() {
            // No poster outside fullscreen; in fullscreen the app's video_poster drawable is used.
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.customView);
            // Cleared so that a later show request is accepted as a new fullscreen.
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
            setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        
            // Shown for any progress below 100 and hidden once loading reaches 100.
            if (newProgress >= 100)
            {
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A show request while fullscreen is already up ends fullscreen instead of stacking a
            // second view, and the new view is not added.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            // The window state is captured before it is changed, so onHideCustomView can restore
            // it.
            this.originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }

    }

}
