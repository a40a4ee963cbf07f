/*
 * Maps an integer region code to RegionType, treating every nonzero value, negatives included, as
 * IO.
 */
package com.tds.common.oauth.utils;

import com.tds.common.oauth.RegionType;

public class RegionUtil {

    /**
     * 0 is mainland China; any other value is the rest of the world.
     */
    public static RegionType getRegionType(int regionType) {
        return regionType == 0 ? RegionType.CN : RegionType.IO;
    }
}
