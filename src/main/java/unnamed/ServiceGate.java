/*
 * Singleton provider whose GateFlags come from a wrapped provider around one DefaultGateFlags.
 * Static helpers delegate to it; initialize discards isEnabled's result and always returns true.
 */
package unnamed;

public final class ServiceGate implements Provider<GateFlags> {
    public static final ServiceGate instance = new ServiceGate();
    public final Provider<GateFlags> provider = Providers.wrap(Providers.of(new DefaultGateFlags()));


    public static boolean initialize() {
        instance.get().isEnabled();
        return true;
    }

    public static boolean isFlagEnabled() {
        return instance.get().isFlagEnabled();
    }

    @Override
    public final GateFlags get() {
        return provider.get();
    }


}
