/*
 * Metadata directory for GIF image tags. It keeps a static map from tag numbers 1 to 8 to display
 * names, shared by every instance, and the constructor attaches a GifImageDescriptor built over
 * this directory.
 */
package media.gif;

import java.util.HashMap;

import metadata.MetadataDirectory;

public final class GifImageDirectory extends MetadataDirectory {
    private static final HashMap<Integer, String> TAG_NAMES;

    static {
        TAG_NAMES = new HashMap<>();
        HashMap<Integer, String> map = GifImageDirectory.TAG_NAMES;
        map.put(1, "Left");
        map.put(2, "Top");
        map.put(3, "Width");
        map.put(4, "Height");
        map.put(5, "Has Local Colour Table");
        map.put(6, "Is Interlaced");
        map.put(7, "Is Local Colour Table Sorted");
        map.put(8, "Local Colour Table Bits Per Pixel");
    }

    public GifImageDirectory() {
        super();
        // Passes this to the descriptor, so the descriptor reads this directory's tags.
        this.setDescriptor(new GifImageDescriptor(this));
    }

    @Override
    public String getName() {
        return "GIF Image";
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap() {
        return GifImageDirectory.TAG_NAMES;
    }
}
