package unnamed;

/**
 * What RemoteConfigService.fetchResponse is asked for.
 */
public final class FetchRequest {
}
