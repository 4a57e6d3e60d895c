package versioninfo;

import android.content.Context;

/**
 * Library versions read from a Context (see LibraryVersionComponent).
 */
public final class LibraryVersions {

    private LibraryVersions() {
    }

    public interface VersionExtractor {
        String extract(Context context);
    }
}
