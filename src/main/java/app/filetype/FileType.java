package app.filetype;

/**
 * A media container format told apart by its header bytes (see FileTypeDetector).
 */
public enum FileType {
    Unknown, QuickTime, Mp4, Heif, Crx, Riff, Wav, Avi, WebP
}
