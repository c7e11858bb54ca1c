/*
 * One audio track as a batch item: it maps fastjson fields and adapts them to the BatchItem
 * contract, using the track ID as book ID and the program name as chapter name. Items sort by
 * sortTime in descending order.
 */
package com.torbedor.iReader.batch.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.tools.StringUtil;

public class AlbumItem extends BatchItem<AlbumItem> implements Comparable<AlbumItem> {

    // 子版ID
    @JSONField(name = "id")
    public int trackId;

    // 子版名称
    @JSONField(name = "name")
    public String trackName;

    // 作者
    @JSONField(name = "author")
    public String author;

    // 主播名称
    @JSONField(name = "speakerName")
    public String speakerName;

    // 节目名称
    @JSONField(name = "programName")
    public String programName;

    public String typeCode;

    // 用于排序
    public long sortTime;

    // 专辑主播描述
    @JSONField(name = "speakerDesc")
    public String speakerDesc;

    /**
     * Uses speakerDesc first, then author, and returns an empty string rather than null when
     * neither is set.
     */
    public String getAlbumSpeakerDesc() {
        if (!StringUtil.isEmpty(speakerDesc)) {
            return speakerDesc;
        } else if (!StringUtil.isEmptyNull(author)) {
            return author;
        }
        return "";
    }

    @Override
    public String getBookId() {
        return String.valueOf(trackId);
    }

    @Override
    public String getBookName() {
        return trackName;
    }

    @Override
    public String getChapterName() {
        return programName;
    }

    public String getTingAuthor() {
        // Builds a credit line. With author A and speaker B it gives "作者：A  演播：B"; otherwise it
        // shows whichever one is present, or an empty string.
        if (!StringUtil.isEmpty(author) && !StringUtil.isEmptyNull(speakerName)){
            return "作者：" + author + "  演播：" + speakerName;
        } else if(!StringUtil.isEmptyNull(author)){
            return "作者：" + author;
        } else if (!StringUtil.isEmptyNull(speakerName)) {
            return "演播：" + speakerName;
        }
        return "";
    }

    @Override
    public int getType() {
        // A missing typeCode maps to 0, but any non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return StringUtil.isEmptyNull(typeCode) ? 0
                : Integer.parseInt(typeCode);
    }

    @Override
    public int getChapterId() {
        return 0;
    }

    @Override
    public boolean checkEquals(AlbumItem albumItem) {
        return albumItem != null && albumItem.trackId == this.trackId;
    }

    @Override
    public boolean checkEquals(String bookId, int chapterId) {
        // Matches on track ID only; chapterId is ignored, since getChapterId always returns 0.
        return !StringUtil.isEmptyNull(bookId) && bookId.equals(String.valueOf(this.trackId));
    }

    @Override
    public int compareTo(AlbumItem albumItem) {
        // A null argument sorts after this item.
        if (albumItem == null) {
            return -1;
        }

        // With this=5 and other=9 this returns 1, so the later item comes first.
        if (albumItem.sortTime > this.sortTime) {
            return 1;
        } else if (albumItem.sortTime == this.sortTime) {
            return 0;
        } else {
            return -1;
        }
    }

}
