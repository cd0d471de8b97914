/*
 * Shared stateless FilenameFilter whose accept decision is made entirely by CacheFiles.matches, so
 * one INSTANCE serves every listing.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class CacheFileFilter implements FilenameFilter {
    public static final CacheFileFilter INSTANCE = new CacheFileFilter();

    public static FilenameFilter getInstance() {
        return INSTANCE;
    }

    public final boolean accept(File file, String name) {
        return CacheFiles.matches(file, name);
    }
}
