/*
 * Single-method callback receiving a book id, network type, a current MagicPeriodical and a list
 * of them, a cover string and flags.
 */
package com.torbedor.ReadComponent.ReadModule.ChapDown;

import java.util.ArrayList;

public interface IMagicPeriodicalCallBack {

    void onCallBack(String bookId, int netType, MagicPeriodical currentPeriod,
                    ArrayList<MagicPeriodical> magicPeriodicals,
                    boolean isPeriodicalTime, String cover, boolean isFirstGet, boolean isPeriod);
}
