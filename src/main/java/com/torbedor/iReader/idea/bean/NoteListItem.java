package com.torbedor.iReader.idea.bean;

/**
 * Base of every row in the notes list. getUIType picks the row layout: 2 highlight note, 3 percent
 * note, 5 wonderful note, 6 wonderful-notes switch row.
 */
public class NoteListItem {

    public int getUIType() {
        return 0;
    }
}
