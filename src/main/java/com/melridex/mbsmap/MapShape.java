/*
 * Mutable holder that pairs one fill style with the path text it fills.
 */
package com.melridex.mbsmap;

/**
 * One filled path of an icon: style "fill:#RRGGBB" and path data for MapUtils.parsePath.
 */
final class MapShape {
    String style;
    String pathData;
}
