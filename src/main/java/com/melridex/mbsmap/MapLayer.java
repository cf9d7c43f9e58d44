/*
 * Mutable holder for one icon; shapes starts empty, so callers can append to it without a null
 * check.
 */
package com.melridex.mbsmap;

import java.util.ArrayList;

/**
 * One facility icon of the icon set: its display name, its nominal width in path units, and the
 * shapes that draw it.
 */
final class MapLayer {
    String name;
    float size;
    ArrayList<MapShape> shapes = new ArrayList<MapShape>();
}
