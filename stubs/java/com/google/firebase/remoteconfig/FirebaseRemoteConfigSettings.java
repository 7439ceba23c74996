/* Stand-in for Firebase Remote Config (FirebaseRemoteConfigSettings): holds the settings it is built with. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    /**
     * Developer mode only appears in toString; the real setting lifts fetch throttling.
     */
    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    @Override
    public String toString() {
        return "FirebaseRemoteConfigSettings{developerModeEnabled=" + developerModeEnabled + "}";
    }

    public static class Builder {
        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerModeEnabled);
        }
    }
}
