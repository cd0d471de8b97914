package unnamed;

/**
 * Turns a T into an R.
 */
public interface Transformer<T, R> {
}
