package unnamed;

/**
 * The backends that events are uploaded to. Handed to EventUploader by its caller.
 */
public interface BackendStorage {
}
