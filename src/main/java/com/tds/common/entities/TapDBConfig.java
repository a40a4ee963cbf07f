/*
 * Holds the TapDB switch, channel and game version, filled in one setter at a time; a field never
 * set stays false or null.
 */
package com.tds.common.entities;

import com.tds.common.annotation.Keep;

/**
 * TapDB settings, held for the TapDB module.
 */
@Keep
public class TapDBConfig {
    private boolean enable;
    private String channel;
    private String gameVersion;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }
}
