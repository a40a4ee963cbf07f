package com.tds.common;

import com.tds.common.entities.TapConfig;

/**
 * Define internal API
 * Do not use directly.
 */
public interface ITapCommon {

     /**
      * Receives the config that TapCommon.init passes through.
      */
     void init(TapConfig tapConfig);

     boolean isInitialized();

     TapConfig getTapConfig();
}
