package com.torbedor.iReader.Plug.Search;

/**
 * Handed by a search plugin with a book to open; the app does not call it back.
 */
public interface ClearInvalidBookListener {
}
