/*
 * Reads saved sign-in accounts from a private SharedPreferences file through a lazily created
 * shared instance. getInstance creates that instance once under instanceLock.
 * getDefaultSignInAccount reads the default account id, and getSignInAccount looks up the entry
 * stored under a prefix:id key and parses it. getString runs each preference read under the
 * per-instance lock.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInPreferenceStore {
    @GuardedBy("instanceLock")
    public static SignInPreferenceStore instance;
    public static final Lock instanceLock = new ReentrantLock();
    public final Lock lock = new ReentrantLock();
    @GuardedBy("lock")
    public final SharedPreferences preferences;

    public SignInPreferenceStore(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    @RecentlyNonNull
    public static SignInPreferenceStore getInstance(@RecentlyNonNull Context context) {
        Checks.checkNotNull(context);
        instanceLock.lock();

        SignInPreferenceStore result;
        try {
            if (instance == null) {
                // Because the application context is kept, the shared instance holds no reference
                // to the caller's context, which may be short-lived.
                instance = new SignInPreferenceStore(context.getApplicationContext());
            }

            result = instance;
        } finally {
            instanceLock.unlock();
        }

        return result;
    }

    public static String buildKey(String keyPrefix, String keySuffix) {
        String prefix = String.valueOf(keyPrefix);
        String suffix = String.valueOf(keySuffix);
        int prefixLength = prefix.length();
        // Joins the parts with a colon after String.valueOf, so buildKey("googleSignInAccount",
        // "42") gives googleSignInAccount:42 and a null part becomes the text null.
        return (new StringBuilder(prefixLength + 1 + suffix.length())).append(prefix).append(":").append(suffix).toString();
    }

    @RecentlyNullable
    public GoogleSignInAccount getDefaultSignInAccount() {
        return this.getSignInAccount(this.getString("defaultGoogleSignInAccount"));
    }

    public final GoogleSignInAccount getSignInAccount(String accountId) {
        // A null or empty id, as when no default is saved, yields null without another preference
        // read.
        if (!TextUtils.isEmpty(accountId)) {
            String savedAccount = this.getString(buildKey("googleSignInAccount", accountId));
            if (savedAccount != null) {
                try {
                    return GoogleSignInAccount.zaa(savedAccount);
                } catch (JSONException e) {
                    // An unparsable entry is treated as no account.
                }
            }
        }

        return null;
    }

    public final String getString(String key) {
        lock.lock();

        String result;
        try {
            // A missing key gives null.
            result = preferences.getString(key, null);
        } finally {
            lock.unlock();
        }

        return result;
    }
}
