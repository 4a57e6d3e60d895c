/*
 * Tag describer for a metadata directory, adding nothing to TagDescriber.
 */
package media.gif;

import metadata.MetadataDirectory;
import metadata.TagDescriber;

public final class GifImageDescriptor extends TagDescriber {
    public GifImageDescriptor(MetadataDirectory m) {
        super(m);
    }
}
