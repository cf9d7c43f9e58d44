/*
 * Cursor-based scanner over path text. Callers read numbers with nextFloat, test for more with
 * hasNextNumber and step past command letters with advance. position is shared mutable state, so
 * each call carries on where the last one stopped. Nothing here throws on bad input: an unreadable
 * number comes back as 0.
 */
package com.melridex.mbsmap;

/**
 * Reads numbers and command letters from path text ("M10,20L30 40Z"). position is the index of
 * the next unread character.
 */
final class PathTokenizer {

    private final String data;
    int position;

    PathTokenizer(String data, int pos) {
        this.data = data;
        this.position = pos;
    }

    /** Skips spaces and commas. */
    void skipSeparators() {
        while (position < data.length()) {
            char c = data.charAt(position);
            if (c != ',' && !Character.isWhitespace(c)) {
                break;
            }
            position++;
        }
    }

    /**
     * Skips whitespace only, so a comma stays at position, unlike skipSeparators.
     */
    void skipWhitespace() {
        while (position < data.length() && Character.isWhitespace(data.charAt(position))) {
            position++;
        }
    }

    /** True when the character at position starts a number. */
    boolean hasNumber() {
        if (position >= data.length()) {
            return false;
        }
        char c = data.charAt(position);
        // A lone sign or dot also counts as a number start, so nextFloat may then consume it and
        // still return 0.
        return (c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.';
    }

    /** True when, after separators, a number follows. */
    boolean hasNextNumber() {
        skipSeparators();
        return hasNumber();
    }

    /**
     * Reads one number such as "-1.5e-3". It stops at a letter other than the exponent, at a
     * separator or at a sign that starts the next number ("1-2" is 1 then -2). Returns 0 when no
     * number is there.
     */
    float nextFloat() {
        skipSeparators();
        int start = position;
        int length = data.length();
        if (position < length && (data.charAt(position) == '-' || data.charAt(position) == '+')) {
            position++;
        }
        boolean dot = false;
        while (position < length) {
            char c = data.charAt(position);
            if (c >= '0' && c <= '9') {
                position++;
            } else if (c == '.' && !dot) {
                dot = true;
                position++;
            } else if ((c == 'e' || c == 'E') && position + 1 < length) {
                char n = data.charAt(position + 1);
                if ((n >= '0' && n <= '9') || n == '-' || n == '+') {
                    position += 2;
                    while (position < length && Character.isDigit(data.charAt(position))) {
                        position++;
                    }
                }
                break;
            } else {
                break;
            }
        }
        // No number character was consumed, so position sits after the separators only; a caller
        // looping on nextFloat without hasNextNumber would not move forward.
        if (start == position) {
            return 0.0f;
        }
        try {
            return Float.parseFloat(data.substring(start, position));
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }

    /**
     * Steps over exactly one character with no bounds check; a position past the end reads as end
     * of data to the other methods.
     */
    void advance() {
        position++;
    }
}
