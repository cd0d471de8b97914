package unnamed;

/**
 * Names an API whose options are of type O; ClientSettings keys the options per API by it.
 */
public final class ApiSpec<O> {
    /** A connected client of an API. */
    public interface Client {
    }
}
