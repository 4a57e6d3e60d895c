package components;

/**
 * Hands out the instances a factory needs, by class.
 */
public interface InstanceContainer {

    <T> T get(Class<T> type);
}
