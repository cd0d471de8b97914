/*
 * Robolectric tests for how ClientSettings merges its own scopes with the scopes in per-API
 * options and falls back to a placeholder account. They also cover how SignInPreferenceStore reads
 * sign-in accounts stored as JSON in the signin shared preferences, and how ModuleSelector picks a
 * result from the local and remote versions that a policy reports. Each test gets a new
 * Robolectric application, and setUp clears the store's static instance so that a store cached in
 * one test never reads the preferences of another test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.dynamite.DynamiteModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesPartsTest {
    /**
     * A stored account entry with id 42. storedAccountIsReadById saves it under
     * googleSignInAccount:42, marks 42 as the default, and reads the email field back.
     */
    private static final String ACCOUNT_JSON = "{\"id\":\"42\",\"email\":\"user@example.org\",\"expirationTime\":\"0\","
            + "\"obfuscatedIdentifier\":\"obf\",\"grantedScopes\":[\"email\"]}";
    /**
     * The three scopes are distinct, so a union result shows which source each scope came from.
     */
    private final Scope a = new Scope("a");
    private final Scope b = new Scope("b");
    private final Scope c = new Scope("c");
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the store is a process-wide singleton; each test has a new application
        SignInPreferenceStore.instance = null;
    }

    @Test
    public void allScopesJoinOwnAndApiOptionScopes() {
        ClientSettings.ApiOptions options = new ClientSettings.ApiOptions();
        options.scopes = Collections.singleton(b);
        Map<ApiSpec<?>, ClientSettings.ApiOptions> apiOptions = new HashMap<>();
        apiOptions.put(new ApiSpec<Void>(), options);
        // The settings' own scopes are {a}, and the single ApiOptions adds {b}. The nulls, zero
        // and defaults in the other arguments are not under test.
        ClientSettings settings = new ClientSettings(null, Collections.singleton(a), apiOptions, 0, null, "pkg", "tag", ConsentSettings.DEFAULT, false);
        // getScopes keeps only the settings' own scopes, while getAllScopes is the union, here {a,
        // b}.
        assertEquals(Collections.singleton(a), settings.getScopes());
        assertEquals(new HashSet<>(Arrays.asList(a, b)), settings.getAllScopes());
    }

    @Test
    public void builderCollectsScopesAcrossCalls() {
        // Scopes from repeated addScopes calls build up as a set, so the duplicate b appears once.
        // With no API options, both getters return {a, b, c}.
        ClientSettings settings = new ClientSettings.Builder()
                .addScopes(Arrays.asList(a, b)).addScopes(Arrays.asList(b, c)).setPackageName("pkg").build();
        Set<Scope> expected = new HashSet<>(Arrays.asList(a, b, c));
        assertEquals(expected, settings.getScopes());
        assertEquals(expected, settings.getAllScopes());
        // A builder that never sets consent uses the ConsentSettings.DEFAULT object itself, not an
        // equal copy.
        assertSame(ConsentSettings.DEFAULT, settings.getConsentSettings());
        // A bare builder yields an empty scope set rather than null.
        assertTrue(new ClientSettings.Builder().build().getAllScopes().isEmpty());
    }

    @Test
    public void accountFallsBackToTheDefaultPlaceholder() {
        // With no account set, the result equals an account named <<default account>> of type
        // com.google. A set account comes back as the same object.
        Account placeholder = new ClientSettings.Builder().build().getAccountOrDefault();
        assertEquals(new Account("<<default account>>", "com.google"), placeholder);
        Account own = new Account("me@example.org", "com.google");
        assertSame(own, new ClientSettings.Builder().setAccount(own).build().getAccountOrDefault());
    }

    private SharedPreferences signInPreferences() {
        // The preferences file the tests seed: each account is keyed googleSignInAccount:<id>, and
        // the default id sits under defaultGoogleSignInAccount.
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    @Test
    public void storedAccountIsReadById() {
        signInPreferences().edit().putString("googleSignInAccount:42", ACCOUNT_JSON)
                .putString("defaultGoogleSignInAccount", "42").commit();
        SignInPreferenceStore store = SignInPreferenceStore.getInstance(context);
        // getInstance caches one store, so a second call with the same context returns it again.
        assertSame(store, SignInPreferenceStore.getInstance(context));
        // The default id 42 leads to the googleSignInAccount:42 JSON, which is parsed into an
        // account whose email is read back.
        assertEquals("user@example.org", store.getDefaultSignInAccount().getEmail());
    }

    @Test
    public void emptyMissingOrBadEntriesGiveNoAccount() {
        // Unparsable text and a JSON object holding only an id are both stored, yet neither yields
        // an account. No default id is stored at all.
        signInPreferences().edit().putString("googleSignInAccount:bad", "not json")
                .putString("googleSignInAccount:partial", "{\"id\":\"1\"}").commit();
        SignInPreferenceStore store = SignInPreferenceStore.getInstance(context);
        assertNull(store.getDefaultSignInAccount());
        // An empty id, an id with no entry and the two bad entries all give null instead of
        // throwing.
        assertNull(store.getSignInAccount(""));
        assertNull(store.getSignInAccount("7"));
        assertNull(store.getSignInAccount("bad"));
        assertNull(store.getSignInAccount("partial"));
    }

    /**
     * A fake version policy that reports fixed local and remote versions and records each query in
     * asked. This lets a test check which lookups the selector made and in what order.
     */
    private static final class Versions implements DynamiteModule.VersionPolicy.zza {
        final int local;
        final int remote;
        final List<String> asked = new ArrayList<>();

        Versions(int local, int remote) {
            this.local = local;
            this.remote = remote;
        }

        public int getLocalVersion(Context context, String module) {
            asked.add("local " + module);
            return local;
        }

        public int zza(Context context, String module, boolean update) {
            asked.add("remote " + module + " " + update);
            return remote;
        }
    }

    @Test
    public void selectorPrefersLocalThenRemoteElseNone() throws DynamiteModule.LoadingException {
        ModuleSelector selector = new ModuleSelector();
        Versions localOnly = new Versions(3, 9);
        // With local 3 available, the selector takes it and never asks for the remote version,
        // leaving zzit at -1 and zzir at 3.
        DynamiteModule.VersionPolicy.zzb result = selector.zza(context, "m", localOnly);
        assertEquals(-1, result.zzit);
        assertEquals(3, result.zzir);
        assertEquals(Arrays.asList("local m"), localOnly.asked);

        // With local 0 and remote 5, zzit becomes 1 and zzis carries the 5.
        result = selector.zza(context, "m", new Versions(0, 5));
        assertEquals(1, result.zzit);
        assertEquals(5, result.zzis);

        // With neither version above 0, zzit is 0.
        assertEquals(0, selector.zza(context, "m", new Versions(0, 0)).zzit);
    }
}
