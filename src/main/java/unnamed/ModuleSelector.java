package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

public final class ModuleSelector implements DynamiteModule.VersionPolicy {
    public ModuleSelector() {
    }

    // Prefers the local module version and only falls back to the remote one when none is present locally.
    public final DynamiteModule.VersionPolicy.SelectionResult a(Context context, String moduleName, DynamiteModule.VersionPolicy.IVersions loader) {
        DynamiteModule.VersionPolicy.SelectionResult result = new DynamiteModule.VersionPolicy.SelectionResult();
        // The local version is checked first; if it is non-zero, the remote version is never
        // queried.
        if ((result.localVersion = loader.a(context, moduleName)) != 0) {
            // -1 goes with a local version and 1 with a remote one. When both are zero, selection
            // keeps its initial value.
            result.selection = -1;
        } else if ((result.remoteVersion = loader.b(context, moduleName, true)) != 0) {
            result.selection = 1;
        }

        return result;
    }
}
