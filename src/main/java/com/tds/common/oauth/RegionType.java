/*
 * The two values RegionUtil maps an integer region code onto.
 */
package com.tds.common.oauth;

/**
 * The region a game is published in: mainland China, or the rest of the world.
 */
public enum RegionType {
    CN,
    IO
}
