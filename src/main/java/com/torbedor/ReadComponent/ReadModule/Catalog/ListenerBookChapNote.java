/*
 * Reports a choice between chapters and notes, passed as TYPE_CHAP or TYPE_NOTE.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

public interface ListenerBookChapNote {

     int TYPE_CHAP = 1;
     int TYPE_NOTE = 2;
     void onBookChapNote(int typeChap);
}
