/*
 * Holds the settings for an API client connection: an optional account, requested scopes, per-API
 * options, package name, session tag and consent settings, plus a session id that can be set
 * later. The constructor turns null scopes and options into empty collections and precomputes
 * allScopes as the union of its own scopes with each option's scopes. Builder collects the
 * account, scopes, package name and session tag and passes no API options, so settings it builds
 * have allScopes equal to scopes.
 */
package unnamed;

import android.accounts.Account;
import android.view.View;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;
import androidx.collection.ArraySet;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public final class ClientSettings {
    public final Account account;
    public final Set<Scope> scopes;
    public final Set<Scope> allScopes;
    public final Map<ApiSpec<?>, ClientSettings.ApiOptions> apiOptions;
    public final String packageName;
    public final String sessionTag;
    public final ConsentSettings consentSettings;
    /**
     * The only field that can change after construction; it stays null until setSessionId is
     * called and is read back by getSessionIdValue.
     */
    public Integer sessionId;

    public ClientSettings(@Nullable Account account, @RecentlyNonNull Set<Scope> scopes, @RecentlyNonNull Map<ApiSpec<?>, ClientSettings.ApiOptions> apiOptions, int visibility, @RecentlyNonNull View desiredView, @RecentlyNonNull String packageName, @RecentlyNonNull String sessionTag, @RecentlyNonNull ConsentSettings consentSettings, boolean includeDeltaData) {
        this.account = account;
        // This is a read-only view of the caller's set, not a copy, so later changes to that set
        // still show through here.
        this.scopes = scopes == null ? Collections.emptySet() : Collections.unmodifiableSet(scopes);
        if (apiOptions == null) {
            apiOptions = Collections.emptyMap();
        }
        this.apiOptions = apiOptions;
        this.packageName = packageName;
        this.sessionTag = sessionTag;
        this.consentSettings = consentSettings;
        // Own scopes plus the scopes requested by every API option.
        Set<Scope> combinedScopes = new HashSet<>(this.scopes);
        for (ClientSettings.ApiOptions options : apiOptions.values()) {
            combinedScopes.addAll(options.scopes);
        }
        // allScopes is a snapshot taken once, so later changes to scopes or the options are not
        // reflected, and duplicates across options collapse.
        this.allScopes = Collections.unmodifiableSet(combinedScopes);
    }

    @RecentlyNullable
    public final Account getAccount() {
        return this.account;
    }

    @RecentlyNonNull
    public final Account getAccountOrDefault() {
        // With no account given, each call returns a new placeholder Account of type com.google,
        // so callers always get a non-null value.
        return this.account != null ? this.account : new Account("<<default account>>", "com.google");
    }

    @RecentlyNonNull
    public final Set<Scope> getAllScopes() {
        return this.allScopes;
    }

    @RecentlyNullable
    public final String getPackageName() {
        return this.packageName;
    }

    @RecentlyNonNull
    public final Set<Scope> getScopes() {
        return this.scopes;
    }

    public final void setSessionId(@RecentlyNonNull Integer value) {
        this.sessionId = value;
    }

    @RecentlyNullable
    public final String getSessionTag() {
        return this.sessionTag;
    }

    @RecentlyNonNull
    public final ConsentSettings getConsentSettings() {
        return this.consentSettings;
    }

    @RecentlyNullable
    public final Integer getSessionIdValue() {
        return this.sessionId;
    }

    public static final class Builder {
        @Nullable
        public Account account;
        public ArraySet<Scope> scopes;
        public String packageName;
        public String sessionTag;
        public ConsentSettings consentSettings;

        @RecentlyNonNull
        public final ClientSettings build() {
            // API options are passed as null, which the constructor turns into an empty map;
            // scopes stay null if addScopes was never called, which gives empty scope sets.
            return new ClientSettings(this.account, this.scopes, null, 0, null, this.packageName, this.sessionTag, this.consentSettings, false);
        }

        @RecentlyNonNull
        public final Builder setPackageName(@RecentlyNonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        @RecentlyNonNull
        public final Builder setAccount(@Nullable Account which) {
            this.account = which;
            return this;
        }

        @RecentlyNonNull
        public final Builder setSessionTag(@RecentlyNonNull String sessionTag) {
            this.sessionTag = sessionTag;
            return this;
        }

        @RecentlyNonNull
        public final Builder addScopes(@RecentlyNonNull Collection<Scope> which) {
            // The set is created on the first call and grows on later calls, so a scope added
            // twice is stored once.
            if(this.scopes == null) {
                this.scopes = new ArraySet<>();
            }

            this.scopes.addAll(which);
            return this;
        }

        public Builder() {
            // consentSettings starts at ConsentSettings.DEFAULT so build always has a value for
            // it.
            this.consentSettings = ConsentSettings.DEFAULT;
        }
    }

    public static final class ApiOptions {
        public Set<Scope> scopes;

        public ApiOptions() {
        }
    }
}
