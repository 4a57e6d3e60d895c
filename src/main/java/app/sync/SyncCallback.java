/*
 * Discards the setup result, because onComplete2 has an empty body.
 */
package app.sync;

import com.dalsanix.voiceclientsdk.AppConfig;

public final class SyncCallback implements AppConfig.SetupCallback {
    @Override
    public void onComplete2(boolean opSuccessful) {
    }
}
