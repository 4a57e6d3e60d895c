package media.gif;

import metadata.MetadataDirectory;
import metadata.TagDescriber;

/**
 * Describer that stores a variant number. getDescription passes to the base class for every
 * variant, so variant 2 and all others give the same text.
 */
public final class GifVariantDirectory extends TagDescriber {
    public final int variant;

    public GifVariantDirectory(int v, MetadataDirectory descriptor) {
        super(descriptor);
        this.variant = v;
    }

    @Override
    public String getDescription(int index) {
        switch (this.variant) {
            case 2: {
                return super.getDescription(index);
            }
            default:
                return super.getDescription(index);
        }
    }
}
