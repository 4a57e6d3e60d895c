/*
 * Identifies a file's container format from its first 12 bytes by looking up the ISO base media
 * "ftyp" box type and major brand in a fixed table. The table is filled once in the static
 * initializer and only read afterwards. detect slices bytes 4 to 11 of the header into an
 * 8-character key and maps it to QuickTime, Mp4, Heif or Crx, falling back to Unknown.
 * headerLength tells the caller how many leading bytes detect expects.
 */
package app.format;

import java.util.HashMap;

public final class FtypBrandDetector implements app.filetype.FileTypeDetector {
    /**
     * Keys are "ftyp" followed by a four-character brand, and lookups are exact and
     * case-sensitive, so "ftypM4A " and "ftypm4a " are different keys.
     */
    private static final HashMap<String, app.filetype.FileType> brandToFormat;
    static {
        brandToFormat = new HashMap<>();

        brandToFormat.put("ftypmoov", app.filetype.FileType.QuickTime);
        brandToFormat.put("ftypwide", app.filetype.FileType.QuickTime);
        brandToFormat.put("ftypmdat", app.filetype.FileType.QuickTime);
        brandToFormat.put("ftypfree", app.filetype.FileType.QuickTime);
        // Brands shorter than four characters are padded with spaces, so "qt" is stored as "qt  "
        // and the header must carry those same two spaces to match.
        brandToFormat.put("ftypqt  ", app.filetype.FileType.QuickTime);
        brandToFormat.put("ftyp3g2a", app.filetype.FileType.QuickTime);

        brandToFormat.put("ftypavc1", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypiso2", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypisom", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypM4A ", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypM4B ", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypM4P ", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypM4V ", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypM4VH", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypM4VP", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypmmp4", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypmp41", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypmp42", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypmp71", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypMSNV", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDAS", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDSC", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDSH", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDSM", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDSP", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDSS", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDXC", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDXH", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDXM", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDXP", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypNDXS", app.filetype.FileType.Mp4);
        brandToFormat.put("ftypnvr1", app.filetype.FileType.Mp4);

        brandToFormat.put("ftypmif1", app.filetype.FileType.Heif);
        brandToFormat.put("ftypmsf1", app.filetype.FileType.Heif);
        brandToFormat.put("ftypheic", app.filetype.FileType.Heif);
        brandToFormat.put("ftypheix", app.filetype.FileType.Heif);
        brandToFormat.put("ftyphevc", app.filetype.FileType.Heif);
        brandToFormat.put("ftyphevx", app.filetype.FileType.Heif);

        brandToFormat.put("ftypcrx ", app.filetype.FileType.Crx);
    }

    @Override
    public app.filetype.FileType detect(byte[] headerBytes) {
        // The header starts with a 4-byte box size, so bytes 4 to 11 hold the "ftyp" type plus the
        // brand; for example "ftypisom" maps to Mp4. The array needs at least 12 bytes, or the
        // String constructor throws IndexOutOfBoundsException.
        String brand = new String(headerBytes, 4, 8);
        app.filetype.FileType format = brandToFormat.get(brand);
        // An unlisted brand yields Unknown rather than null.
        return format != null ? format : app.filetype.FileType.Unknown;
    }

    @Override
    public int headerLength() {
        // This is 4 bytes of box size, 4 of "ftyp" and 4 of brand.
        return 12;
    }
}
