package unnamed;

/**
 * Settings of the uploader. Handed to EventUploader by its caller.
 */
public interface UploaderConfig {
}
