package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

public final class ModuleSelector implements DynamiteModule.VersionPolicy {
    public ModuleSelector() {
    }

    // Prefers the local module version and only falls back to the remote one when none is present locally.
    public final DynamiteModule.VersionPolicy.zzb zza(Context context, String moduleName, DynamiteModule.VersionPolicy.zza loader) throws DynamiteModule.LoadingException {
        DynamiteModule.VersionPolicy.zzb result = new DynamiteModule.VersionPolicy.zzb();
        // The local version is checked first; if it is non-zero, the remote version is never
        // queried.
        if ((result.zzir = loader.getLocalVersion(context, moduleName)) != 0) {
            // -1 goes with a local version and 1 with a remote one. When both are zero, selection
            // keeps its initial value.
            result.zzit = -1;
        } else if ((result.zzis = loader.zza(context, moduleName, true)) != 0) {
            result.zzit = 1;
        }

        return result;
    }
}
