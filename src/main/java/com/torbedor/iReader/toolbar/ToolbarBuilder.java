package com.torbedor.iReader.toolbar;

/**
 * The name the fragments use for ToolbarHelper.
 */
public class ToolbarBuilder extends ToolbarHelper {
}
