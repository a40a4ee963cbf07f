/*
 * Carries the payment region, language and web cashier domain as an immutable value built through
 * the nested Builder; the three getters are the only way to read it.
 */
package com.tds.common.entities;

import com.tds.common.annotation.Keep;

/**
 * Payment settings: region, language and the WeChat authorized domain of the web cashier.
 */
@Keep
public class TapPaymentConfig {
    private final String regionId;
    private final String language;
    private final String wxAuthorizedDomainName;

    private TapPaymentConfig(Builder builder) {
        this.regionId = builder.regionId;
        this.language = builder.language;
        this.wxAuthorizedDomainName = builder.wxAuthorizedDomainName;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getLanguage() {
        return language;
    }

    public String getWxAuthorizedDomainName() {
        return wxAuthorizedDomainName;
    }

    /**
     * Each build copies the builder's current values, so one builder can produce several configs,
     * and later with calls do not change configs already built; a value never set comes out as
     * null.
     */
    public static class Builder {
        private String regionId;
        private String language;
        private String wxAuthorizedDomainName;

        public Builder withRegionId(String regionId) {
            this.regionId = regionId;
            return this;
        }

        public Builder withLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder withWXAuthorizedDomainName(String wxAuthorizedDomainName) {
            this.wxAuthorizedDomainName = wxAuthorizedDomainName;
            return this;
        }

        public TapPaymentConfig build() {
            return new TapPaymentConfig(this);
        }
    }
}
