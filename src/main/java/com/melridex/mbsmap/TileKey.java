/*
 * Value key for one tile by column and row, used as the key of TileLayer.tiles and as each
 * TileView's tag; two keys are equal when both coordinates match.
 */
package com.melridex.mbsmap;

final class TileKey {

    int tileX;

    int tileY;

    public TileKey(int x, int y) {
        super();
        tileX = x;
        tileY = y;
    }

    public final boolean equals(Object object) {
        if (this != object) {
            if ((object == null) || (getClass() != object.getClass()))
                return false;
            TileKey k1 = (TileKey) object;
            if (tileX != k1.tileX)
                return false;
            if (tileY != k1.tileY)
                return false;
        }
        return true;
    }

    public final int hashCode() {
        // Example: (2,3) hashes to 65, and so does (0,65); equals() still tells them apart.
        return tileX * 31 + tileY;
    }

    public final String toString() {
        return (new StringBuilder()).append("Tile{x=").append(tileX)
                .append(", y=").append(tileY).append("}").toString();
    }
}
