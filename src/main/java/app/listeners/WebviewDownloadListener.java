package app.listeners;

import android.webkit.DownloadListener;

import com.dalsanix.anywhereworks.activity.WebviewActivity;

public final class WebviewDownloadListener implements DownloadListener {
    public final WebviewActivity activity;

    public WebviewDownloadListener(WebviewActivity webviewActivity) {
        this.activity = webviewActivity;
    }

    @Override  // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL and the content disposition are forwarded. The user agent, MIME type and
        // length are dropped.
        WebviewActivity.startDownload(this.activity, url, contentDisposition);
    }
}
