package unnamed;

/**
 * The parameters that go with a ServiceRequest.
 */
public final class RequestParams {
}
