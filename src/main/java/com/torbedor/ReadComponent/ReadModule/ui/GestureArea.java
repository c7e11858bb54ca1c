/*
 * Classifies a touch point (x, y) inside a w×h area into a named region for one of four splits:
 * left/right halves, top/bottom halves, quadrants or a 3×3 grid. Boundaries use integer division,
 * and the result stays Unknow unless a branch matches.
 */
package com.torbedor.ReadComponent.ReadModule.ui;

/**
 * 点击区域划分
 */
public class GestureArea {
    public enum Area {
        Unknow, Nine_One, Nine_Two, Nine_Three, Nine_Four, Nine_Five, Nine_Six, Nine_Seven, Nine_Eight, Nine_Nine, Four_One, Four_Two, Four_Three, Four_Four, Two_LR_One, Two_LR_Two, Two_TB_One, Two_TB_Two
    }

    /**
     * 区域划分类型
     */
    public enum AreaType {
        Two_LR, Two_TB, Four, Nine
    }

    public static Area getGestureArea(AreaType type, int w, int h, int x, int y) {
        Area area = Area.Unknow;
        switch (type) {
            case Two_LR:
                // A point exactly on the midline goes to the second half, so with w 1080, x 540 is
                // Two_LR_Two.
                if (x < w / 2) {
                    area = Area.Two_LR_One;
                } else {
                    area = Area.Two_LR_Two;
                }
                break;
            case Two_TB:
                // Same rule vertically: y equal to h / 2 gives Two_TB_Two.
                if (y < h / 2) {
                    area = Area.Two_TB_One;
                } else {
                    area = Area.Two_TB_Two;
                }
                break;
            case Four:
                int halfWidth = w / 2;
                int halfHeight = h / 2;
                // Quadrants run One top-left, Two top-right, Three bottom-left and Four
                // bottom-right.
                if (y < halfHeight && x < halfWidth) { // one
                    area = Area.Four_One;
                } else if (y < halfHeight && x > halfWidth) { // two
                    area = Area.Four_Two;
                } else if (y > halfHeight && x < halfWidth) { // three
                    area = Area.Four_Three;
                } else if (y > halfHeight && x > halfWidth) { // four
                    area = Area.Four_Four;
                }
                break;
            case Nine:
                // Grid cells are numbered row by row from One at top-left to Nine at bottom-right.
                // Corners are tested first, then the edge strips, and anything left is Nine_Five.
                // Points on a third boundary fall in the middle band: with w 900 the thresholds
                // are 300 and 600, so x 300 and x 600 both count as the middle column.
                int thirdWidth = w / 3;
                int thirdHeight = h / 3;
                int twoThirdsWidth = w - w / 3;
                int twoThirdsHeight = h - h / 3;
                if (y < thirdHeight && x > twoThirdsWidth) { //three
                    area = Area.Nine_Three;
                } else if (y < thirdHeight && x < thirdWidth) { //one
                    area = Area.Nine_One;
                } else if (y > twoThirdsHeight && x > twoThirdsWidth) { //nine;
                    area = Area.Nine_Nine;
                } else if (y > twoThirdsHeight && x < thirdWidth) { //seven;
                    area = Area.Nine_Seven;
                } else if (y < thirdHeight) { //two
                    area = Area.Nine_Two;
                } else if (y > twoThirdsHeight) { //eight
                    area = Area.Nine_Eight;
                } else if (x < thirdWidth) { //four
                    area = Area.Nine_Four;
                } else if (x > twoThirdsWidth) { //six
                    area = Area.Nine_Six;
                } else {
                    area = Area.Nine_Five;
                }
                break;
            default:
                break;
        }
        return area;
    }
}
