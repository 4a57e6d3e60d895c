/*
 * Tag describer built over a given metadata directory, adding nothing to TagDescriber.
 */
package media.gif;

import metadata.MetadataDirectory;
import metadata.TagDescriber;

public final class GifExtensionDirectory extends TagDescriber {
    public GifExtensionDirectory(MetadataDirectory descriptor) {
        super(descriptor);
    }
}
