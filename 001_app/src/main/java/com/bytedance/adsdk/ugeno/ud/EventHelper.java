/*
 * An empty final class with no members or state.
 */
package com.bytedance.adsdk.ugeno.ud;

public final class EventHelper {
}
