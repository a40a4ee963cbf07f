/*
 * Keeps the TapConfig passed to init; "initialized" only means that a non-null config has been
 * stored.
 */
package com.tds.common;

import com.tds.common.entities.TapConfig;

/**
 * Holds the config that the SDK was started with.
 */
class TapCommonImpl implements ITapCommon {
    /**
     * volatile so a config stored on one thread is seen on others; init(null) makes the SDK
     * uninitialized again.
     */
    private volatile TapConfig tapConfig;

    @Override
    public void init(TapConfig tapConfig) {
        this.tapConfig = tapConfig;
    }

    @Override
    public boolean isInitialized() {
        return tapConfig != null;
    }

    @Override
    public TapConfig getTapConfig() {
        return tapConfig;
    }
}
