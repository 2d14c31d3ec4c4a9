/*
 * Private helpers that supply fixed defaults: zero for an int and null for a byte array.
 */
package com.jalreto.defaults;

public final class Stubs {

  private static int defaultInt()  {
    return 0;  }

  private static byte[] defaultBytes()  {
    return null;  }

}
