package unnamed;

/**
 * An InstanceProvider that builds what it supplies.
 */
public interface InstanceFactory<T> extends InstanceProvider<T> {
}
