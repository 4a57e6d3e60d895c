package components;

/**
 * Creates an instance from what the container holds.
 */
public interface InstanceFactory {

    Object create(InstanceContainer container);
}
