/*
 * Immutable settings, built once and read by the UI's init, which hands functionConfig to
 * AntiAddictionKit.
 */
package com.tapsdk.antiaddiction;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

/**
 * Settings given to init: the game's client ID and which limits are on.
 */
public class Config {
    public final String clientId;
    public final AntiAddictionFunctionConfig functionConfig;

    private Config(Builder builder) {
        this.clientId = builder.clientId;
        this.functionConfig = builder.functionConfig;
    }

    public static class Builder {
        private String clientId;
        /**
         * Defaults to a config with both limits on, so a builder that never calls
         * withFunctionConfig still yields a usable config; clientId stays null unless set.
         */
        private AntiAddictionFunctionConfig functionConfig = new AntiAddictionFunctionConfig.Builder().build();

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withFunctionConfig(AntiAddictionFunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
