/*
 * Immutable SDK settings assembled with Builder: each with* call stores one value and returns the
 * builder for chaining, and build copies those values into final fields. The payment and billboard
 * configs are never null, because a missing one is replaced by a default made by its own builder.
 * The context, ids, serverUrl and tapDBConfig stay null when they are not set, and regionType
 * stays 0.
 */
package com.tds.common.entities;

import android.content.Context;

import com.tds.common.annotation.Keep;

/**
 * The SDK's settings, built once by the game (or the bridge) and shared by every module.
 */
@Keep
public class TapConfig {
    public final Context context;
    public final String clientId;
    public final String clientToken;
    public final String serverUrl;
    /**
     * 0 when the builder never set it.
     */
    public final int regionType;
    /**
     * Stays null when not set, unlike the two configs below.
     */
    public final TapDBConfig tapDBConfig;
    public final TapPaymentConfig tapPaymentConfig;
    public final TapBillboardConfig tapBillboardConfig;

    private TapConfig(Builder builder) {
        this.context = builder.context;
        this.clientId = builder.clientId;
        this.clientToken = builder.clientToken;
        this.serverUrl = builder.serverUrl;
        this.regionType = builder.regionType;
        this.tapDBConfig = builder.tapDBConfig;
        // A default built from an empty builder, so modules can read payment settings without a
        // null check.
        this.tapPaymentConfig = builder.tapPaymentConfig != null
                ? builder.tapPaymentConfig : new TapPaymentConfig.Builder().build();
        // Same rule for the billboard settings: a default config with an empty dimension set.
        this.tapBillboardConfig = builder.tapBillboardConfig != null
                ? builder.tapBillboardConfig
                : new TapBillboardConfig.Builder().build();
    }

    /**
     * Values are held until build; repeated builds share the same sub-config objects.
     */
    public static class Builder {
        private Context context;
        private String clientId;
        private String clientToken;
        private String serverUrl;
        private int regionType;
        private TapDBConfig tapDBConfig;
        private TapPaymentConfig tapPaymentConfig;
        private TapBillboardConfig tapBillboardConfig;

        public Builder withAppContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        /**
         * Applies to TapConfig only; TapBillboardConfig keeps its own serverUrl, which this
         * builder does not touch.
         */
        public Builder withServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public Builder withTapDBConfig(TapDBConfig tapDBConfig) {
            this.tapDBConfig = tapDBConfig;
            return this;
        }

        public Builder withTapPaymentConfig(TapPaymentConfig tapPaymentConfig) {
            this.tapPaymentConfig = tapPaymentConfig;
            return this;
        }

        public Builder withBillboardConfig(TapBillboardConfig tapBillboardConfig) {
            this.tapBillboardConfig = tapBillboardConfig;
            return this;
        }

        /**
         * Nothing is validated here: a config with a null clientId or context still builds.
         */
        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
