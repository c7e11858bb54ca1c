/*
 * Copies one parser chapter entry into a flat bean and adds UI state for the chapter list:
 * expanded, playing and has-children flags. Equality and hashing use the same seven fields and
 * ignore the serial-EPUB, playing and has-children flags.
 */
package com.torbedor.ReadComponent.ReadModule.Catalog;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;

import java.util.Objects;

/*
 * 读取页面章节 专用实体
 */
public class ChapterItemBean {
    /* 当前章节ID*/
    public int mId;
    /* 标题名称 */
    public String mName;
    /*章节字数 */
    public int mWordCount;
    /* 章节长度*/
    public int mLen;
    /* 目录层级*/
    public int mLevel;
    /*章节是否缺失*/
    public boolean mMissing;
    /* 是否为连载 EPUB 章节*/
    public boolean isSerializeEpub;
    /*展开标识*/
    public boolean isExpand;
    /* 正在播放标识*/
    public boolean isPlaying;
    /*子章节标识*/
    public boolean hasChildren;

    /**
     * chapterItem must be non-null. The id comes through getId() while the other chapter fields
     * are read directly. isSerializeEpub is set from the runtime type alone.
     */
    public ChapterItemBean(ChapterItem chapterItem, boolean hasChildren, boolean isExpand, boolean isPlaying) {
        this.mId = chapterItem.getId();
        this.mName = chapterItem.mName;
        this.mWordCount = chapterItem.mWordCount;
        this.mLen = chapterItem.mLen;
        this.mLevel = chapterItem.mLevel;
        this.mMissing = chapterItem.mMissing;
        this.isExpand = isExpand;
        this.isPlaying = isPlaying;
        this.hasChildren = hasChildren;
        this.isSerializeEpub = chapterItem instanceof SerialEpubChapterItem;
    }

    /**
     * 判断当前两个章节是否完全相同，比较方式如下：
     * 1.章节ID-Id 是否一致
     * 2.章节名称-Name 是否一致
     * 3.章节字数-WordCount 是否一致
     * 4.章节长度-Len 是否一致
     * 5.章节层级-Level 是否一致
     * 6.章节是否缺失-Missing 是否一致
     * 7.层级是否展开-isExpand 是否一致
     *
     * @return true：章节完全相同
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The instanceof check returns false for null and for unrelated types. Subclass instances
        // still pass.
        if (!(obj instanceof ChapterItemBean))
            return false;
        ChapterItemBean bean = (ChapterItemBean) obj;
        // this.mName must be non-null here. Because isPlaying is not compared, two beans that
        // differ only in playing state are equal.
        if (this.mId != bean.mId ||
                this.mWordCount != bean.mWordCount ||
                this.mLen != bean.mLen ||
                this.mLevel != bean.mLevel ||
                this.mMissing != bean.mMissing ||
                this.isExpand != bean.isExpand
                || !this.mName.equals(bean.mName))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal beans get equal hashes. Keep
        // both lists in step when adding a field.
        return Objects.hash(mId, mName, mWordCount, mLen, mLevel, mMissing, isExpand);
    }

    @Override
    public String toString() {
        // Omits isPlaying, so the printed form does not show playback state.
        return "ChapterItemBean{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mWordCount=" + mWordCount +
                ", mLen=" + mLen +
                ", mLevel=" + mLevel +
                ", mMissing=" + mMissing +
                ", isSerializeEpub=" + isSerializeEpub +
                ", isExpand=" + isExpand +
                ", hasChildren=" + hasChildren +
                '}';
    }
}
