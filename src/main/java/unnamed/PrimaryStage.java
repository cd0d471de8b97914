package unnamed;

/**
 * First stage of a PendingRequest, run against a client of type A.
 */
public interface PrimaryStage<A, B> {
}
