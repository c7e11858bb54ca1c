package com.torbedor.iReader.JNI.parser;

/**
 * A chapter of a serialized epub, as read from its chapter list. Besides the ebk3 fields it has
 * the chapter's files, and their word counts and sizes, each as a ";"-separated list.
 */
public class SerialEpubChapterItem extends EBK3ChapterItem {
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;

    public SerialEpubChapterItem(String name, int index) {
        super(name, index);
    }
}
