package unnamed;

/**
 * Gives FilterEvaluator somewhere to report a rule it cannot use.
 */
public interface LogProvider {
    Logger getLogger();

    interface Logger {
        void log(String message, Object value);
    }
}
