package unnamed;

import java.io.File;

/**
 * Tells cache files from others: a cache file's name ends in ".cache".
 */
public final class CacheFiles {
    public static final String SUFFIX = ".cache";

    private CacheFiles() {
    }

    public static boolean matches(File dir, String name) {
        return name.endsWith(SUFFIX);
    }
}
