package versioninfo;

import android.content.Context;

/**
 * Readers of a value (a version, a device type) from a Context.
 */
public final class VoiceStorage {

    private VoiceStorage() {
    }

    public interface ContextReader {
        String read(Context context);
    }

    public interface Extractor {
        String deviceType(Context context);
    }
}
