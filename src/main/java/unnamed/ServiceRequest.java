package unnamed;

/**
 * A request that RemoteConfigService.handleRequest takes.
 */
public final class ServiceRequest {
}
