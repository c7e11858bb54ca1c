/*
 * Mutable holder for one text segment: an id and its text set at construction, plus cross-page and
 * selection flags.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.bean;

public class SegmentInfo {
    public String segmentId;//段落编号
    public String segmentText;//段落文本
    public boolean acrossPage;//段落是否跨页
    public boolean selected;

    public SegmentInfo(String segmentId, String segmentText) {
        this.segmentId = segmentId;
        this.segmentText = segmentText;
    }

    public void setAcrossPage(boolean acrossPage) {
        this.acrossPage = acrossPage;
    }
}
