package app.filetype;

/**
 * Tells a file's format from its first bytes.
 */
public interface FileTypeDetector {

    /** The format named by the header, or FileType.Unknown. headerBytes holds at least headerLength() bytes. */
    FileType detect(byte[] headerBytes);

    /** How many leading bytes detect reads. */
    int headerLength();
}
