package com.torbedor.iReader.idea.bean;

/**
 * Extra data of a wonderful note: the quoted book text.
 */
public class ExtendInfo {
    private Quotation note;

    public Quotation getNote() {
        return note;
    }

    public void setNote(Quotation note) {
        this.note = note;
    }
}
