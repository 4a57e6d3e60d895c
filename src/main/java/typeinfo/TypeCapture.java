package typeinfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for JSON parsing: a subclass names the type as its type argument, and
 * getType returns it (e.g. HashMap&lt;String, ArrayList&lt;X&gt;&gt;), which a plain Class cannot carry.
 */
public abstract class TypeCapture<T> {

    private final Type type;

    protected TypeCapture() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeCapture needs a type argument");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
