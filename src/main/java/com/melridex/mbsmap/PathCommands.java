/*
 * Each command letter maps to 131 minus its char value, so 'M' (77) gives 54. toCode only
 * delegates to typeOf, so VectorShape and parsePath always agree on every code.
 */
package com.melridex.mbsmap;

/**
 * Numeric codes of the path command letters: M 54, m 22, L 55, H 59, V 45, C 64, S 48, Z 41,
 * z 9. Each code is 131 minus the letter's character value.
 */
final class PathCommands {

    private PathCommands() {
    }

    /** Code of a command letter, as VectorShape reads it. */
    static int typeOf(char letter) {
        return 131 - letter;
    }

    /** Code of a command letter, as MapUtils.parsePath reads it. */
    static int toCode(char letter) {
        return typeOf(letter);
    }
}
