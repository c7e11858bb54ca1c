package com.torbedor.iReader.Plug;

/**
 * The main class of a plugin: the app hands it its platform after creating it.
 */
public interface IPlug {
    boolean setPlatform(IPlatform platform);
}
