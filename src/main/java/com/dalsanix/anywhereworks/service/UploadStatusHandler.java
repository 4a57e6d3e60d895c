package com.dalsanix.anywhereworks.service;

import android.os.Handler;
import android.os.Looper;

/** Handler on the main thread, created with the upload service. */
final class UploadStatusHandler extends Handler {
    UploadStatusHandler() {
        super(Looper.getMainLooper());
    }
}
