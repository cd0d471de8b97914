package unnamed;

/**
 * Second stage of a PendingRequest, run against a client of type A.
 */
public interface SecondaryStage<A, B> {
}
