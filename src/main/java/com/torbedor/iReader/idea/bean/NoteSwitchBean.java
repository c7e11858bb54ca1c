package com.torbedor.iReader.idea.bean;

/**
 * The notes-page row that turns the wonderful notes of a circle on and off.
 */
public class NoteSwitchBean extends NoteListItem {
    private String circleId;

    @Override
    public int getUIType() {
        return 6;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }
}
