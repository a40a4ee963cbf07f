/*
 * Immutable set of a module's log settings made through the Builder; its public final fields are
 * read directly, and Logger.init uses only the topic.
 */
package com.tds.common.log.entities;

import android.content.Context;

/**
 * A module's log settings: its topic and SDK version. The upload flag is kept; logs are not uploaded.
 */
public class LogConfig {
    public final String topic;
    public final int sdkVersionCode;
    public final String sdkVersionName;
    public final boolean enableUpload;

    private LogConfig(Builder builder) {
        this.topic = builder.topic;
        this.sdkVersionCode = builder.sdkVersionCode;
        this.sdkVersionName = builder.sdkVersionName;
        this.enableUpload = builder.enableUpload;
    }

    /**
     * A value not set keeps its Java default: topic and version name null, version code 0, upload
     * false; a null topic makes Logger.init throw, since the logger map cannot hold a null key.
     */
    public static class Builder {
        private String topic;
        private int sdkVersionCode;
        private String sdkVersionName;
        private boolean enableUpload;

        public Builder withTopic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder withSdkVersionCode(int sdkVersionCode) {
            this.sdkVersionCode = sdkVersionCode;
            return this;
        }

        public Builder withSdkVersionName(String sdkVersionName) {
            this.sdkVersionName = sdkVersionName;
            return this;
        }

        public Builder withEnableUpload(boolean enableUpload) {
            this.enableUpload = enableUpload;
            return this;
        }

        public LogConfig build(Context context) {
            return new LogConfig(this);
        }
    }
}
