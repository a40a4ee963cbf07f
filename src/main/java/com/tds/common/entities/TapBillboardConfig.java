/*
 * Billboard settings built through Builder: build copies the builder's values and replaces a
 * missing dimension set with an empty one. serverUrl is the only field that stays writable, so it
 * can still be set after build.
 */
package com.tds.common.entities;

import com.tds.common.annotation.Keep;

import java.util.HashSet;
import java.util.Set;

/**
 * Billboard settings: the dimensions and template that pick the announcements, and the page host.
 */
@Keep
public class TapBillboardConfig {
    /**
     * Never null after build; the set given to the builder is kept as the same object, so later
     * changes to it show up here.
     */
    public final Set<Pair<String, String>> dimensionSet;
    public final String template;
    public String serverUrl;

    private TapBillboardConfig(Builder builder) {
        // An empty set stands for no dimensions, so readers need no null check.
        this.dimensionSet = builder.dimensionSet != null
                ? builder.dimensionSet : new HashSet<Pair<String, String>>();
        this.template = builder.template;
        this.serverUrl = builder.serverUrl;
    }

    public static class Builder {
        private Set<Pair<String, String>> dimensionSet;
        private String template;
        private String serverUrl;

        /**
         * Passing null is allowed and results in an empty set.
         */
        public Builder withDimensionSet(Set<Pair<String, String>> dimensionSet) {
            this.dimensionSet = dimensionSet;
            return this;
        }

        public Builder withTemplate(String template) {
            this.template = template;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        /**
         * Each build makes a new config from the builder's current values, so the builder can be
         * reused.
         */
        public TapBillboardConfig build() {
            return new TapBillboardConfig(this);
        }
    }
}
