/*
 * Shows a web page in a WebView with a progress bar that appears while a page loads. The address
 * comes from ChatUtils: getPhoneHintFor with the stored brand when the user is logged in,
 * getPhoneHint otherwise.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.listeners.ActivityClickListener;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;

import com.dalsanix.anywhereworks.R;

public class TermsAndConditionActivity extends Activity {

    WebView webView;
    ProgressBar progressBar;
    AppCompatImageView backButton;
    public static final int INITIAL_VALUE = 0;
    SharedPreferences preferences;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Applied after super finishes the activity so the closing transition uses these
        // left-to-right animations.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        backButton = findViewById(R.id.back_button);
        AppCompatImageView backArrow = findViewById(R.id.back_arrow);
        // Only back_button gets a listener; the back arrow is hidden on this screen.
        backArrow.setVisibility(View.GONE);
        preferences = new PreferenceStore(this).getPreferences();
        webView.setWebViewClient(new TermsWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        ChatUtils chatUtils = new ChatUtils();
        String phoneHint;
        if(preferences.getBoolean("user_logged_in", false)){
            // The stored brand_id is used, falling back to the brand_id string resource when none
            // is saved.
            String phoneLogo = ChatUtils.getPhoneHintFor(this, preferences.getString("brand_id", getResources().getString(R.string.brand_id)));
            phoneHint = phoneLogo;
        }else {
            String phoneLogo = ChatUtils.getPhoneHint(this);
            phoneHint = phoneLogo;
        }
        backButton.setOnClickListener( new ActivityClickListener(this, 11));
        // Loading starts after the WebViewClient is set, so onPageStarted fires for this first
        // page and shows the progress bar.
        webView.loadUrl(phoneHint);

    }

    /**
     * Ties progressBar to page loads: shown when a page starts, hidden when it finishes.
     */
    public final class TermsWebViewClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the default handling runs, so the bar is hidden by onPageFinished, not here.
            super.onReceivedError(view, request, error);
        }
    }
}
