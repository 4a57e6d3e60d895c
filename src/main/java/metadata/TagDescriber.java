package metadata;

/**
 * Describes the tag values of a directory; by default a tag's description is its value as text.
 */
public class TagDescriber {

    protected final MetadataDirectory directory;

    public TagDescriber(MetadataDirectory directory) {
        this.directory = directory;
    }

    public String getDescription(int tag) {
        return directory.getString(tag);
    }
}
