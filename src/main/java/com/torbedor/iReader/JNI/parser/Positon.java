package com.torbedor.iReader.JNI.parser;

/**
 * A place in the book as the engine reports it (BaseBook.getPosition).
 */
public class Positon {
}
