/*
 * Turns an optional charset argument into a concrete one, so callers can pass null to mean the
 * platform default.
 */
package com.yx.library.io;

import java.nio.charset.Charset;

public class CharsetUtils {
    /** The given charset, or the platform default when it is null. */
    public static Charset orDefault(Charset charset) {
        return charset == null ? Charset.defaultCharset() : charset;
    }
}
