package unnamed;

/**
 * A named setting made by a ConfigFlagFactory. With no configuration source on the device side,
 * its value is the default it was made with.
 */
public final class ConfigFlag<T> {
    public final String name;
    public final T defaultValue;

    ConfigFlag(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T getValue() {
        return defaultValue;
    }
}
