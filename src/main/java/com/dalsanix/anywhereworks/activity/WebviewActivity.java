/*
 * Shows a page in a WebView with a title, a back button and an optional download button. onCreate
 * reads the title, page URL, download URL, download-only flag and file type from the intent
 * extras. It then loads the page with a Bearer token taken from preferences, or, for documents,
 * through an embedded viewer URL without that header. requestDownload saves a URL and file name
 * and asks for storage or media permission. Once permission is granted, either there or in
 * onRequestPermissionsResult, a confirmation dialog starts the download if the device is online. A
 * JavaScript bridge named Android lets the page open a share chooser.
 */
package com.dalsanix.anywhereworks.activity;

import app.listeners.WebviewCancelClickListener;
import app.listeners.WebviewDownloadListener;
import app.util2.CallDialogs;
import app.util2.FileUtils;
import app.util2.PreferenceStore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.ReferAFriend;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.Map;

public class WebviewActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    AppCompatImageView backButton,downloadButton;
    LatoTextView titleView;
    SharedPreferences prefs;
    public static final int DEFAULT_VALUE = 0;
    /**
     * When true, no page client is attached and the download button is shown; the page is still
     * loaded.
     */
    boolean downloadOnly = false;
    private FileUtils fileDownloader;
    private WebviewActivity activity;
    /**
     * When null, downloadImage downloads pageUrl instead.
     */
    public String downloadUrl = null;
    private String pageUrl = null;
    private String pageTitle = null;
    private FileUtils.FileType fileType = null;
    /**
     * Held between requestDownload and the permission result, so the confirmation can be shown
     * after the user answers.
     */
    private String pendingUrl,pendingFileName;

    public static void downloadImage(WebviewActivity webviewActivity) {
        // Prefers the separate download URL and saves the file under the page title as an image.
        String urlToDownLoad = webviewActivity.downloadUrl == null ? webviewActivity.pageUrl : webviewActivity.downloadUrl;
        String lTitle = webviewActivity.pageTitle;
        webviewActivity.fileDownloader.startDownload(webviewActivity, urlToDownLoad, lTitle, FileUtils.FileType.IMAGE_TYPE, 2);
    }

    public static void requestDownload(WebviewActivity webviewActivity, String url,String fname) {
        final String[] mediaPermissions = new String[]{
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO};
        boolean granted=true;

        // The file name is the text after the first '=': "attachment; filename=report.pdf" gives
        // report.pdf, and with no '=' indexOf is -1, so the whole string is kept.
        int fileNameIndexStart = fname.indexOf("=");
        String fileName = fname.substring(fileNameIndexStart + 1);
        webviewActivity.pendingFileName=fileName;
        webviewActivity.pendingUrl=url;
        // On API 33 and up, the check looks at READ_MEDIA_IMAGES and, if it is missing, requests
        // both media permissions; on API 23 to 32, both external storage permissions must be held;
        // below API 23 nothing is requested.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        webviewActivity.checkSelfPermission( Manifest.permission.READ_MEDIA_IMAGES ) != android.content.pm.PackageManager.PERMISSION_GRANTED ) {
            granted=false;
            // 889 is the request code that onRequestPermissionsResult matches to resume this
            // download.
            webviewActivity.requestPermissions(mediaPermissions, 889);
        } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                webviewActivity.checkSelfPermission( Manifest.permission.READ_MEDIA_IMAGES ) == android.content.pm.PackageManager.PERMISSION_GRANTED )  {
                  // media permission already granted
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (webviewActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || webviewActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                String[] permissionsString = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                webviewActivity.requestPermissions(permissionsString, 889);
            }
        }
        // When a request was made, the dialog waits for onRequestPermissionsResult instead.
        if(granted){
            webviewActivity.showDownloadConfirm(webviewActivity.pendingUrl,webviewActivity.pendingFileName);
        }


    }

    /**
     * Asks before downloading: Yes checks connectivity at that moment and starts a DOC_TYPE
     * download, and No is handled by WebviewCancelClickListener.
     */
    private void showDownloadConfirm(String url,String fname) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to download this file ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // getActiveNetworkInfo returns null when there is no network, which counts
                        // as offline here.
                        NetworkInfo activeNetworkInfo = ((ConnectivityManager) WebviewActivity.this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        boolean  isNetConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                        if(isNetConnected) {

                            CallDialogs.showToast(activity,"Download started...");
                            fileDownloader.startDownload(activity, url, fname, FileUtils.FileType.DOC_TYPE, 2);

                        }else{
                            CallDialogs.showToast(activity,"There is no internet connection");
                        }
                    }
                })
                .setNegativeButton("No", new WebviewCancelClickListener());
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onBackPressed() {
        // overridePendingTransition after finish sets the exit animation, so this screen slides
        // down while the one beneath stays in place.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Exposes ShareJsInterface to page scripts as the global object Android; only its
        // annotated showToast method can be called from the page.
        webView.addJavascriptInterface(new ShareJsInterface(), "Android");
        progressBar = findViewById(R.id.loading_web_view);
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.web_view_title);
        downloadButton=findViewById(R.id.downloadButton);
        activity = this;
        // Remote debugging of WebView content is turned on only when the app is built as
        // debuggable.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        fileDownloader = new FileUtils();
        PreferenceStore preferencesObject = new PreferenceStore(WebviewActivity.this);
        prefs = preferencesObject.getPreferences();
        Intent intent = getIntent();
        // getExtras() must be non-null, and web_view_title is needed whenever the page client is
        // attached, because onPageStarted calls equalsIgnoreCase on it.
        pageTitle = intent.getExtras().getString("web_view_title");
        pageUrl = intent.getExtras().getString("web_view_url");
        downloadUrl = intent.getExtras().getString("web_view_download_url");
        downloadOnly = intent.getExtras().getBoolean("web_view_download", false);
        if (intent.hasExtra("file_type")) {
            fileType = (FileUtils.FileType) intent.getExtras().getSerializable("file_type");
        }


        titleView.setText(pageTitle);
        // In download-only mode no client is attached, so page events never show or hide the
        // progress bar.
        if (!downloadOnly) {
            webView.setWebViewClient(new PageLoadWebViewClient());
            webSettings.setJavaScriptEnabled(true);
        }
        // The download listener is set in both modes, so a response the page serves as a download
        // still reaches it.
        webView.setDownloadListener(new WebviewDownloadListener(this));

        downloadButton.setVisibility(downloadOnly ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(v -> {
            onBackPressed();
        });
        downloadButton.setOnClickListener(v -> {
            downloadImage(this);
        });

        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Content-Type", "application/json");
        // The stored access token is sent as a Bearer Authorization header together with the page
        // request.
        String token = "Bearer " + prefs.getString("fullAuth_accessToken", "");
        extraHeaders.put("Authorization", token);
        token = prefs.getString("fullAuth_accessToken", "");
        // Documents go through an embedded viewer URL with pageUrl appended, and the Authorization
        // header is removed, so the token is not sent to that host.
        if (fileType != null && fileType == FileUtils.FileType.DOC_TYPE) {
            extraHeaders.remove("Authorization");
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + pageUrl, extraHeaders);
        } else {
            webView.loadUrl(pageUrl, extraHeaders);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy() frees the WebView once the activity is being destroyed.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the WebView history and closes the screen only when there is none;
        // returning true consumes the key, so onBackPressed and its slide-down animation are not
        // reached this way.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bridge object the page calls from JavaScript; WebView delivers these calls on its own
     * background thread, not the main thread.
     */
    final class ShareJsInterface {
        ObjectMapper mapper;

        ShareJsInterface() {
            mapper = new ObjectMapper();
        }

        @JavascriptInterface
        public void showToast(String toast) {
            try {
                // The argument is parsed as JSON into ReferAFriend, and a plain-text share chooser
                // opens with its mail subject and body.
                ReferAFriend jObject = mapper.readValue(toast, ReferAFriend.class);
                Log.d("WebviewActivity", "showToast: " + toast);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, jObject.getMailSubject());
                sendIntent.putExtra(Intent.EXTRA_TEXT, jObject.getMailBody());
                startActivity(Intent.createChooser(sendIntent, "choose one"));
            } catch (Exception e) {
                Sentry.captureException(e);
                e.printStackTrace();
                e.getMessage();
            }


        }


    }

    /**
     * Attached only outside download-only mode; it shows and hides the progress bar as pages load.
     */
    public final class PageLoadWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A page titled Billing, in any case, loads without showing the spinner, while
            // onPageFinished still hides it for every page.
            if (!pageTitle.equalsIgnoreCase("Billing")) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the download request code is handled; any denied entry drops the download silently,
        // and an empty result array leaves granted true.
        if( requestCode == 889 ) {
            boolean granted = true;

            for( int permission : grantResults) {

                if( permission == PackageManager.PERMISSION_DENIED ) {
                    granted = false;
                }
            }

            if (granted) {
                // Resumes with the URL and file name that requestDownload saved.
                showDownloadConfirm(pendingUrl,pendingFileName);
            }

        }

    }
}
