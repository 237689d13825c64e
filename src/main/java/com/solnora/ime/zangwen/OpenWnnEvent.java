package com.solnora.ime.zangwen;

/**
 * An event sent to OpenWnnZHCN.onEvent.
 */
public class OpenWnnEvent {
    /** Commit the chars. */
    public static final int INPUT_CHAR = 0xF0000006;
    /** Clear the candidate strip. */
    public static final int CLEAR_CANDIDATES = 0xF0000010;

    public int code;
    public char[] chars = null;

    public OpenWnnEvent(int code) {
        this.code = code;
    }

    public OpenWnnEvent(int code, char[] chars) {
        this.code = code;
        this.chars = chars;
    }
}
