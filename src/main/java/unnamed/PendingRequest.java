/*
 * Mutable holder that pairs a cleanup Runnable with two client stages.
 */
package unnamed;

public final class PendingRequest {
    public Runnable cleanup;
    public PrimaryStage<ApiSpec.Client, ?> firstStage;
    public SecondaryStage<ApiSpec.Client, ?> secondStage;
}
