/*
 * Holds the mutable state of a TTS reading session: the book, the saved open data, a start
 * position and a current position string, and the chapter and catalog indices of the current
 * position. setCurtPos either asks the book's engine to resolve both indices or takes them from
 * the caller. getCurtPos falls back to the start position until a current one is set. A separate
 * real-time start position and progress pair is stored apart from these.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import android.util.Pair;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BaseBook;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;

import java.util.LinkedHashMap;

public class TtsReadState {

    public TTSSaveBean saveBean = null;
    public BaseBook book;

    public String extraInfo;
    public String extraPosition;
    public PositionCache positionCache = null;

    String startPos = null;
    String curtPos = null;
    /**
     * The defaults differ, with chapter at -1 and catalog at 1, until setCurtPos runs.
     */
    private int chapterIndex = -1;
    private int catalogIndex = 1;

    private String startPosRealTime = null;
    private float progressRealTime = 0;

    public TtsViewListener listener = null;

    /**
     * PositionCache is a non-static inner class, so it can only be created through a TtsReadState
     * instance. The LinkedHashMap keeps its entries in insertion order.
     */
    public class PositionCache {
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> positions = null;
        public int totalTime = 0;
        public int charCount = 0;
        public int curCharIndex = 0;
        public int playedTime = 0;
    }

    public int getCurtCatalogIndex() {
        return catalogIndex;
    }

    public int getCurtChapterIndex() {
        return chapterIndex;
    }

    public String getCurtPos() {
        return curtPos != null ? curtPos : startPos;
    }

    public TTSSaveBean getOpenBean() {
        return saveBean;
    }

    public float getProgressRealTime() {
        return progressRealTime;
    }

    public String getStartPos() {
        return startPos;
    }

    public String getStartPositionRealTime() {
        return startPosRealTime;
    }


    /**
     * Both indices are resolved from the engine for the new position. Without a book or engine,
     * both become -1.
     */
    public void setCurtPos(String posStr) {
        curtPos = posStr;
        if (null != book && null != book.getCore()) {
            chapterIndex = book.getCore().getPositionChapterIndex(curtPos);
            catalogIndex = book.getCore().getPositionCatalogIndex(curtPos);
        } else {
            catalogIndex = chapterIndex = -1;
        }
    }

    /**
     * No engine lookup is done here, so the caller must pass indices that match posStr.
     */
    public void setCurtPos(String posStr, int chapIdx, int catalogIdx) {
        curtPos = posStr;
        chapterIndex = chapIdx;
        catalogIndex = catalogIdx;
    }

    public void setOpenBean(TTSSaveBean saveBean) {
        this.saveBean = saveBean;
    }

    public void setStartPos(String startPosition) {
        startPos = startPosition;
    }

    public void setStartPositionRealTime(String readPosition, float progress) {
        startPosRealTime = readPosition;
        progressRealTime = progress;
    }
}
