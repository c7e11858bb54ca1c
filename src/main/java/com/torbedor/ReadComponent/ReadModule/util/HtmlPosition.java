/*
 * Holds a URL string together with float x and y coordinates.
 */
package com.torbedor.ReadComponent.ReadModule.util;

public class HtmlPosition {

    public String url;
    public float xPos;
    public float yPos;

}
