/*
 * Checks that TapCommon.init marks the module initialized and keeps the very config object it was
 * given, and that a config built with only a client id and region is completed by init.
 */
package com.tds.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tds.common.entities.TapConfig;

import org.junit.Test;

public class TapCommonTest {

    @Test
    public void initKeepsTheConfigAndFillsMissingModuleConfigs() {
        TapConfig config = new TapConfig.Builder().withClientId("client").withRegionType(1).build();
        TapCommon.init(config);

        assertTrue(TapCommon.isTapCommonInitialized());
        assertSame(config, TapCommon.getTapConfig());
        // After init, a billboard config exists with an empty dimension set and a payment config
        // is present, though the builder set neither.
        assertEquals(0, config.tapBillboardConfig.dimensionSet.size());
        assertNotNull(config.tapPaymentConfig);
    }
}
