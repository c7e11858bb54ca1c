/*
 * Declares an empty class with no fields or methods.
 */
package com.torbedor.iReader.service;

public class ServicePlaceholder {
}
