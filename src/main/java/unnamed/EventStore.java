package unnamed;

/**
 * Where events wait until they are uploaded. Handed to EventUploader by its caller.
 */
public interface EventStore {
}
