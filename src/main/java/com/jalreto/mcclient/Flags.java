/*
 * Exposes one public compile-time boolean constant set to true, which the compiler inlines
 * wherever it is read.
 */
package com.jalreto.mcclient;

public final class Flags {

    public static final boolean enabled = true;

}
