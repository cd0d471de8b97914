package unnamed;

/**
 * Sends a batch of events to a backend. Handed to EventUploader by its caller.
 */
public interface UploaderClient {
}
