package unnamed;

/**
 * The switches that ServiceGate reads.
 */
public interface GateFlags {
    boolean isEnabled();

    boolean isFlagEnabled();
}
