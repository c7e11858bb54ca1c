package com.torbedor.iReader.bookshelf.item;

/**
 * An entry of a shelf module list (e.g. "add local books"): its type, its display name (HTML) and
 * whether it is local.
 */
public class ShelfItem {
    public int type;
    public CharSequence name;
    public boolean isLocal;
}
