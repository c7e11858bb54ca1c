package com.torbedor.iReader.idea.bean;

/**
 * The switch row placed above the wonderful notes in the notes page.
 */
public class WonderfulNoteHeader extends NoteSwitchBean {
}
