package unnamed;

import android.net.Uri;

/**
 * Uris of configuration sources.
 */
public final class ConfigUris {
    private ConfigUris() {
    }

    /** The configuration of one package: content://com.google.android.gms.phenotype/<package>. */
    public static Uri forPackage(String packageName) {
        return Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode(packageName));
    }
}
