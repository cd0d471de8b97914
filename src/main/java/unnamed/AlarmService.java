package unnamed;

/**
 * Schedules the next upload. Handed to EventUploader by its caller.
 */
public interface AlarmService {
}
