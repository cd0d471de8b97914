// Stand-in for the measurement SDK's "invalid UTF-8" exception (play-services-measurement, whose
// internal class names this build cannot reach): the checked exception a decoder throws on a
// malformed or cut-off UTF-8 sequence.
package com.google.android.gms.internal.measurement;

import java.io.IOException;

public class zzic extends IOException {

    public zzic(String message) {
        super(message);
    }

    public static zzic f() {
        return new zzic("Invalid UTF-8 sequence");
    }
}
