package com.torbedor.iReader.voice.fee;

/**
 * The form body of an audio fee or token request.
 */
public class FeeParamBuilder {
    public static String createPostParams(int type, int bookId, int chapterId, int quality) {
        return "reqType=" + type + "&id=" + bookId + "&programId=" + chapterId + "&quality=" + quality;
    }
}
