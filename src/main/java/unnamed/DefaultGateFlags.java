package unnamed;

/**
 * The built-in switches: the gate is on, its optional flag is off.
 */
public final class DefaultGateFlags implements GateFlags {
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isFlagEnabled() {
        return false;
    }
}
