/*
 * An identity function: decode returns the very String it receives, so null stays null and callers
 * get back the same text and the same object.
 */
package com.melridex.mbsmap;

/**
 * The SDK keeps some of its strings (element and attribute names of the map document, the type
 * table of MapUtils.constantSlice, the correction server's address) in a hidden form.
 *
 * By the project owner's rule these strings are not decoded: decode hands its argument back
 * unchanged, and no plain text stands in their place. The map server stand-in names what it sends
 * through this same method, so documents and parser still agree.
 */
public final class StringCodec {

    private StringCodec() {
    }

    /** Returns the text as given (see the class comment). */
    public static String decode(String text) {
        return text;
    }
}
