/*
 * Constants that give a default enabled flag, a version name and an SDK name.
 */
package unnamed;

public final class PerfBuildInfo {
    public static final Boolean DEFAULT_ENABLED = Boolean.FALSE;
    public static final String VERSION_NAME = "19.1.0";
    public static final String SDK_NAME = "FIREPERF";
}
