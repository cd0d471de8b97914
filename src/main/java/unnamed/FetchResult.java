package unnamed;

/**
 * The reply of RemoteConfigService.fetchResponse.
 */
public final class FetchResult {
}
