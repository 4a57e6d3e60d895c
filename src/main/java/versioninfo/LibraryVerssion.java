package versioninfo;

/**
 * A library's name and version (LibraryVersionValue holds them).
 */
abstract class LibraryVerssion {

    public abstract String getLibraryName();

    public abstract String getVersion();
}
