/*
 * Base for MediaListener whose event methods all do nothing, so subclasses override only the
 * events they need. The only state it holds is the weight.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public abstract class MediaListenerAdapter implements MediaListener {
    /**
     * The default of 1 equals WeightComparator's starting counter, whose getNextWeight returns 2,
     * 3 and so on, so listeners given a next weight sort after listeners that keep the default.
     */
    private int weight = 1;

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void loadPlayTasker(int bookId, int chapterId) {
    }

    @Override
    public void loadFeeTasker(ChapterBean task) {
    }

    @Override
    public void loadPlayTaskerFinish(ChapterBean task, String defBookName) {
    }

    @Override
    public void loadFeeTaskerFinish(ChapterBean task) {
    }

    @Override
    public void onPlayerStateChanged(ChapterBean task, String defBookName, int playState) {
    }

    @Override
    public void onMediaParepared(ChapterBean task, int duration) {
    }

    @Override
    public void onCompletion(ChapterBean task) {
    }

    @Override
    public void onMediaError(int type, int resid, Exception ex) {
    }

    @Override
    public void cancel(int type, int requestId) {
    }

    @Override
    public void onBufferingProgressChanged(ChapterBean task, int percent) {
    }

    @Override
    public void onPlayPositionChanged(ChapterBean task, int position) {
    }
}
