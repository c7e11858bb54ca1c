/*
 * Holds one static mutable flag shared process-wide; it starts false.
 */
package com.torbedor.iReader.protocol;

public class ProtocolState {
    public static boolean enabled;
}
