package com.torbedor.iReader.plugin.search;

/**
 * One local book found for the search plugin.
 */
public class SearchResult {
}
