/*
 * Starts a call later: when run, it fires an ACTION_CALL intent for the stored number. CALL_PHONE
 * must already be granted, because the missing-permission warning is suppressed rather than
 * checked at runtime.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class DialRunnable implements Runnable {
    private final String number;
    private final Context context;

    DialRunnable(String number, Context context) {
        this.number = number;
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void run() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        context.startActivity(intent);
    }
}
