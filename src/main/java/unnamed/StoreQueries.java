package unnamed;

/**
 * Types of the store's queries.
 */
public final class StoreQueries {
    private StoreQueries() {
    }

    /** One step applied to a query's input, such as a cursor. */
    public interface Function {
        Object apply(Object input);
    }
}
