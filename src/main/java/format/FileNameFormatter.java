package format;

/**
 * Cleans a picked file's name before it is stored in the file's metadata and sent with the
 * upload: characters that are not allowed in file names and control characters become "_",
 * surrounding spaces are dropped.
 */
public final class FileNameFormatter {

    public static final FileNameFormatter instance = new FileNameFormatter();

    private FileNameFormatter() {
    }

    public String format(String fileName) {
        return fileName.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
