package metadata;

import java.util.HashMap;

/**
 * A named set of tag values read from a file (media/gif's directories), with the names of its tags
 * and a describer that turns a value into text.
 */
public abstract class MetadataDirectory {

    private final HashMap<Integer, Object> values = new HashMap<>();
    private TagDescriber descriptor;

    public abstract String getName();

    protected abstract HashMap<Integer, String> getTagNameMap();

    public void setDescriptor(TagDescriber descriptor) {
        this.descriptor = descriptor;
    }

    public void setObject(int tag, Object value) {
        values.put(tag, value);
    }

    /** The tag's value as text, or null when the tag is not set. */
    public String getString(int tag) {
        Object value = values.get(tag);
        return value == null ? null : value.toString();
    }
}
