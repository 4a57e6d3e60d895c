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
        // Only the URL is used: it becomes the screen's download URL, and the screen's own download
        // (the download button's job) fetches it. The other values are dropped.
        this.activity.downloadUrl = url;
        WebviewActivity.downloadImage(this.activity);
    }
}
