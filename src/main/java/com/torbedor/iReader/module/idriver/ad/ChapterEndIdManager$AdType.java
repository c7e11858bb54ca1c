/*
 * Enumerates the kinds of chapter-end ad slot, with UNKNOWN as the fallback value.
 */
package com.torbedor.iReader.module.idriver.ad;

public enum ChapterEndIdManager$AdType {
    AD_TYPE_CHAP_END_REC,
    AD_TYPE_CHAP_END_VOTE,
    AD_TYPE_CHAP_END_AD,
    AD_TYPE_CHAP_END_CPS_TEXT_LINK, UNKNOWN,
}
