package com.melridex.mbsmap;

/**
 * These fields are static but not final, so any code can reassign them at runtime.
 */
public final class MapConstants {

    /**
     * The application name.
     */
    public static String APP_NAME = "MBSMap";

    public static int TYPE_ONE = 1;

    public static int TYPE_TWO = 2;

    /** Class tag of MapDocumentParser as an icon data listener. */
    public static int TAG_DOCUMENT_PARSER = 3;

    /** Class tag of MapDataUpdateCallback as an icon data listener. */
    public static int TAG_MAP_DATA = 4;

    /**
     * The map copyright.
     */
    protected static String COPYRIGHT_TEXT = "© 示例公司";
}
