/*
 * Factory that builds a library name and version pair on request. It takes the Context from the
 * container, passes it to the stored extractor and wraps the result in LibraryVersionValue. That
 * constructor throws NullPointerException if the extracted version is null.
 */
package versioninfo;

import android.content.Context;

import components.InstanceContainer;
import components.InstanceFactory;

public final class LibraryVersionComponent implements InstanceFactory {

    public final String libraryName;

    public final LibraryVersions.VersionExtractor versionExtractor;

    public LibraryVersionComponent(String libraryName, LibraryVersions.VersionExtractor versionExtractor) {
        this.libraryName = libraryName;
        this.versionExtractor = versionExtractor;
    }

    @Override
    public final Object create(InstanceContainer container) {
        Context context = container.get(Context.class);
        String version = this.versionExtractor.extract(context);
        return new LibraryVersionValue(this.libraryName, version);
    }
}
