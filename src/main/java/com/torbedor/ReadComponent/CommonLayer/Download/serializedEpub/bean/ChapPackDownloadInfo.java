package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Answer to a chapter pack download request: the chapters of the next page of the pack, each with
 * its download URL, and whether the pack ends with them.
 */
public class ChapPackDownloadInfo {

    @JSONField(name = "code")
    public int code;
    @JSONField(name = "body")
    public DownloadInfos downloadInfos;

    public static class DownloadInfos {
        @JSONField(name = "file_id")
        public int bookId;
        @JSONField(name = "end")
        public boolean end;
        @JSONField(name = "chapter_list")
        public List<ChapDownloadInfo> chapDownInfoList;
    }

    public static class ChapDownloadInfo {
        @JSONField(name = "chapter_id")
        public int chapterId;
        @JSONField(name = "DownloadUrl")
        public String url;
    }
}
