package com.torbedor.iReader.JNI.highlight;

/**
 * Filled by the engine when a highlight is created: whether it merged with others, the merged
 * range, the merged-away ids and the paragraph mark it belongs to.
 */
public class MarkResult {
    private boolean merged;
    private long[] delItems;
    private String markPosS;
    private String markPosE;
    private int paragraphMarkType = -1;
    private long paragraphMarkID;

    public boolean isMerged() {
        return merged;
    }

    public long[] getDelItems() {
        return delItems;
    }

    public String getMarkPosS() {
        return markPosS;
    }

    public String getMarkPosE() {
        return markPosE;
    }

    public int getParagraphMarkType() {
        return paragraphMarkType;
    }

    public long getParagraphMarkID() {
        return paragraphMarkID;
    }
}
