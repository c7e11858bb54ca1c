package com.torbedor.iReader.common;

public final class R$integer {
    /**
     * This holds the ID of an integer resource, not the number itself. Read the value with
     * Resources.getInteger.
     */
    public static final int anim_buttom_time_500 = 1879638016;
    public static final int default_circle_indicator_orientation = 1879638017;

    private R$integer() {}
}
