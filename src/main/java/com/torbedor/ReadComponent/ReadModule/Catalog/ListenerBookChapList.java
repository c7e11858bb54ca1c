/*
 * Callbacks from the chapter and note list panel for sorting, exporting notes and toggling
 * select-all.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

public interface ListenerBookChapList {

     void onNoteExport(boolean chapterExport);

     void onChapSort();

     void onNoteSort();

     void exportLocal();

     void exportOther();

     void selectAll(boolean selectAll);
}
