package unnamed;

/**
 * Whether the measurement service logs error events itself.
 */
public interface ErrorLoggingFlags {
    boolean isDirectlyLogErrors();

    boolean isEnabled();
}
