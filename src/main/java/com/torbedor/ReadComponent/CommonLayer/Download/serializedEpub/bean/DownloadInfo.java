/*
 * Describes one downloadable chapter or file as fastjson reads it from keys such as file_id,
 * chapter_id and DownloadUrl. Two local fields, source and skipDrm, have no key mapping. It is
 * passed between components as a Parcelable, and writeToParcel and the Parcel constructor share
 * one fixed field order.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class DownloadInfo implements Parcelable {
    @JSONField(name = "file_id")
    public int bookId;
    /**
     * The file_name key fills bookName, while the book_name key fills displayBookName.
     */
    @JSONField(name = "file_name")
    public String bookName;
    @JSONField(name = "book_name")
    public String displayBookName;
    @JSONField(name = "fee_unit")
    public int feeUnit;
    @JSONField(name = "chapter_id")
    public int chapterId;
    @JSONField(name = "DownloadUrl")
    public String downloadUrl;
    @JSONField(name = "FileSize")
    public int fileSize;
    @JSONField(name = "Version")
    public int version;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "chapterPreReadUrl")
    public String chapterPreReadUrl;
    @JSONField(name = "zipUrl")
    public String zipUrl;
    public int source;
    public boolean skipDrm;

    public DownloadInfo() {
    }

    @Override
    public String toString() {
        // Includes source, which the parcel does not carry, so logging an unparceled copy shows it
        // as 0.
        return "DownloadInfo{" +
                "chapterId=" + chapterId +
                ", feeUnit=" + feeUnit +
                ", type=" + type +
                ", bookId=" + bookId +
                ", bookName='" + bookName + '\'' +
                ", fileSize=" + fileSize +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", version=" + version +
                ", chapterPreReadUrl=" + chapterPreReadUrl +
                ", zipUrl=" + zipUrl +
                ", skipDrm=" + skipDrm +
                ", source=" + source +
                '}';
    }

    // -------------------序列化及反序列化辅助方法 请注意各变量类型及读写顺序--------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eleven values. displayBookName and source are not in the parcel, so a copy
        // rebuilt by the constructor holds null and 0 for them.
        dest.writeInt(this.chapterId);
        dest.writeInt(this.feeUnit);
        dest.writeInt(this.type);
        dest.writeInt(this.bookId);
        dest.writeString(this.bookName);
        dest.writeInt(this.fileSize);
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.version);
        dest.writeString(this.chapterPreReadUrl);
        dest.writeString(this.zipUrl);
        // The boolean is written as one byte: 1 for true, 0 for false.
        dest.writeByte(this.skipDrm ? (byte) 1 : (byte) 0);
    }

    protected DownloadInfo(Parcel in) {
        this.chapterId = in.readInt();
        this.feeUnit = in.readInt();
        this.type = in.readInt();
        this.bookId = in.readInt();
        this.bookName = in.readString();
        this.fileSize = in.readInt();
        this.downloadUrl = in.readString();
        this.version = in.readInt();
        this.chapterPreReadUrl = in.readString();
        this.zipUrl = in.readString();
        // Any non-zero byte reads back as true, matching the 1/0 encoding used in writeToParcel.
        this.skipDrm = in.readByte() != 0;
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
