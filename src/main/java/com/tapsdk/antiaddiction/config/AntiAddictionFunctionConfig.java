/*
 * Immutable flags fixed at build time; AntiAddictionKit reads the two limits, and the UI reads
 * showSwitchAccount to choose the time-limit reminder's second button.
 */
package com.tapsdk.antiaddiction.config;

/**
 * Which limits are on: play time and payment (both on by default), and whether the time-limit
 * reminder offers to switch account (off by default).
 */
public class AntiAddictionFunctionConfig {
    /**
     * Off makes currentUserRemainingTime return -1 and enterGame do nothing.
     */
    public final boolean useOnLineTimeLimit;
    /**
     * Off lets every pay check pass with no server call.
     */
    public final boolean usePaymentLimit;
    public final boolean showSwitchAccount;

    private AntiAddictionFunctionConfig(Builder builder) {
        this.useOnLineTimeLimit = builder.useOnLineTimeLimit;
        this.usePaymentLimit = builder.usePaymentLimit;
        this.showSwitchAccount = builder.showSwitchAccount;
    }

    public static class Builder {
        private boolean useOnLineTimeLimit = true;
        private boolean usePaymentLimit = true;
        private boolean showSwitchAccount = false;

        public Builder enableOnLineTimeLimit(boolean enable) {
            this.useOnLineTimeLimit = enable;
            return this;
        }

        public Builder enablePaymentLimit(boolean enable) {
            this.usePaymentLimit = enable;
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            this.showSwitchAccount = show;
            return this;
        }

        /**
         * Each build copies the builder's current flags, so later changes to the builder leave
         * configs already built as they were.
         */
        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig(this);
        }
    }
}
