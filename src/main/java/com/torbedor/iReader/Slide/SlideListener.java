/*
 * Callbacks that SlideManager fires after slide data is parsed and after a ranking is fetched.
 */
package com.torbedor.iReader.Slide;

import java.util.ArrayList;

public interface SlideListener {

    /**
     * slide改变后会回调
     */
    void onSlide(ArrayList<SlideGroup> groups);

    /**
     * 请求体验书城排行榜，拉取TW排名，解析完成后回调
     */
    void onExperienceRanking(String experienceRanking);
}
