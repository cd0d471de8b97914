package unnamed;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the flags of one configuration source (its Uri) and keeps each one it made by name.
 */
public final class ConfigFlagFactory {
    public final Uri source;
    public final Map<String, ConfigFlag<?>> flags = new LinkedHashMap<>();

    public ConfigFlagFactory(Uri source) {
        this.source = source;
    }

    public ConfigFlag<Boolean> createBoolean(String name, boolean defaultValue) {
        return register(new ConfigFlag<>(name, defaultValue));
    }

    public ConfigFlag<Long> createLong(String name, long defaultValue) {
        return register(new ConfigFlag<>(name, defaultValue));
    }

    private <T> ConfigFlag<T> register(ConfigFlag<T> flag) {
        flags.put(flag.name, flag);
        return flag;
    }
}
