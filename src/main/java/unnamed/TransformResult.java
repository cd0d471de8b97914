package unnamed;

/**
 * What a ResultTransformer gives.
 */
public final class TransformResult {
}
