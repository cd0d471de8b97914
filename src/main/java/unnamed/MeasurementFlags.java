/*
 * Exposes one boolean config flag, default false, read through a factory bound to a fixed package
 * URI. isDirectlyLogErrors returns its current value, while isEnabled always returns true.
 */
package unnamed;

public final class MeasurementFlags implements ErrorLoggingFlags {
    public static final ConfigFlag<Boolean> LOG_ERROR_EVENTS_FLAG;

    @Override
    public final boolean isDirectlyLogErrors() {
        return LOG_ERROR_EVENTS_FLAG.getValue().booleanValue();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    static {
        ConfigFlagFactory factory = new ConfigFlagFactory(ConfigUris.forPackage("com.google.android.gms.measurement"));
        LOG_ERROR_EVENTS_FLAG = factory.createBoolean("measurement.service.directly_maybe_log_error_events", false);
        factory.createLong("measurement.id.service.directly_maybe_log_error_events", 0L);
    }
}
