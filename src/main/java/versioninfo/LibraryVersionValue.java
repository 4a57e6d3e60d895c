/*
 * Immutable name and version pair that rejects null for either field at construction, so the
 * accessors, equals and hashCode can use both without checks.
 */
package versioninfo;

import javax.annotation.Nonnull;

final class LibraryVersionValue extends LibraryVerssion {
  private final String libraryName;
  private final String version;

  LibraryVersionValue(String libraryName, String version) {
      if (libraryName == null) {
          throw new NullPointerException("Null libraryName");
      }
      this.libraryName = libraryName;
      if (version == null) {
          throw new NullPointerException("Null version");
      }
      this.version = version;
  }

  @Override
  @Nonnull
  public final String getLibraryName() {
      return this.libraryName;
  }

  @Override
  @Nonnull
  public final String getVersion() {
      return this.version;
  }

  @Override
  public final boolean equals(Object obj) {
      // Equality compares both fields against any LibraryVerssion, not only this class.
      return obj == this || ((obj instanceof LibraryVerssion) && this.libraryName.equals(((LibraryVerssion) obj).getLibraryName()) && this.version.equals(((LibraryVerssion) obj).getVersion()));
  }

  @Override
  public final int hashCode() {
      // Int multiplication may overflow and wrap, which does no harm for hashing; equal name and
      // version always give the same hash.
      return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
  }

  @Override
  public final String toString() {
      return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
  }
}
