/*
 * Stand-in for Firebase Remote Config (not served by the package registries). The values come from
 * the defaults XML resource given to setDefaultsAsync; there is no server to fetch from, so
 * fetchAndActivate() completes with nothing new activated.
 */
package com.google.firebase.remoteconfig;

/** With no server to fetch from, the fetch interval has nothing to limit. */
public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
