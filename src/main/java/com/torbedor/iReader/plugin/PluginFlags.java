/*
 * A single process-wide static switch, false until code sets it.
 */
package com.torbedor.iReader.plugin;

public class PluginFlags {
    public static boolean enabled;
}
