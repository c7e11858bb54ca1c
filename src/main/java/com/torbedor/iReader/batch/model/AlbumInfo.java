/*
 * Deprecated data holder for an album, mapping ID, name, speaker name and issue count to JSON
 * names through fastjson; timestamp and version have no annotation.
 */
package com.torbedor.iReader.batch.model;

import com.alibaba.fastjson.annotation.JSONField;

@Deprecated
public class AlbumInfo {

    // 专辑ID
    @JSONField(name = "albumId")
    public int albumId;

    // 专辑名称
    @JSONField(name = "name")
    public String name;

    // 专辑主播名称
    @JSONField(name = "speakerName")
    public String speakerName;

    public long timestamp;

    // 子版数量
    @JSONField(name = "issues")
    public int issueCount;

    public int version;

}
