package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

import java.io.Serializable;

/**
 * What the reader opens with besides the text: the related audio (listen-while-reading) and extra
 * JSON handed on to the reader.
 */
public class TwsInfo implements Serializable {

    public boolean enterTws;
    public int audioId;
    /** Chapter of the audio. */
    public int chapterId;
    public int mAudioType;
    /** Id of the article the audio belongs to. */
    public String mRelationBookId;
    public String mExtJson;
}
