/*
 * Holds the image, type, description, name and code of a circle, each filled through a setter.
 * circleCode is the only field with a getter, so it is the one value other code can read back from
 * an instance.
 */
package com.torbedor.iReader.idea.bean;

/**
 * The circle (discussion group) a wonderful note was posted in.
 */
public class NoteCircle {
    private String image;
    private String circleType;
    private String circleDesc;
    private String circleName;
    private String circleCode;

    public void setImage(String image) {
        this.image = image;
    }

    public void setCircleType(String circleType) {
        this.circleType = circleType;
    }

    public void setCircleDesc(String circleDesc) {
        this.circleDesc = circleDesc;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getCircleCode() {
        return circleCode;
    }

    public void setCircleCode(String circleCode) {
        this.circleCode = circleCode;
    }
}
