/*
 * Base callback for chapter download results: subclasses must handle completion with engine
 * positions and failures, while the fee-needed and loading hooks do nothing unless overridden.
 */
package com.torbedor.ReadComponent.TtsModule.Tts;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;

public abstract class ChapterDownloadListener {
    public static int DEFAULT_MODE = 1;

    public abstract void onChapDownloadFinish(JNIPositionContent[] pos);

    public abstract void onFail(int type, String host, Object tag);

    public void onChapNeedFee(int startIndex, int endIndex) {
    }

    public void onLoading() {
    }
}
