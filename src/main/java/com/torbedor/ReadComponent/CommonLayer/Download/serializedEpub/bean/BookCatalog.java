package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The catalog part of a serialized book's order: which book, how it is packed and downloaded, and
 * what it is related to. Parsed from the "bookCatalog" JSON and carried in ReadOrder's parcel.
 */
public class BookCatalog implements Parcelable {

    public int bookId;
    /** 1 for a book read in chapter packs. */
    public int bookType;
    public int type;
    public int downloadType;
    /** Id of the whole-file (ebk) book related to this one, 0 when none. */
    public int relBookId;
    /** Downloaded by the cloud shelf sync: no reader is opened and no toast is shown. */
    public boolean isCloudSync;
    public boolean notToast;
    public String cloudBookPathTmp;
    public String curCoverPath;
    public TwsInfo twsInfo;
    public CatalogResInfo catalogResInfo;

    public BookCatalog() {
    }

    /**
     * The resource (edition) the catalog belongs to.
     */
    public static class CatalogResInfo implements Serializable {
        public int resourceId;
        public String resourceName;
        public int resourceType;
        public int resourceVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bookId);
        dest.writeInt(this.bookType);
        dest.writeInt(this.type);
        dest.writeInt(this.downloadType);
        dest.writeInt(this.relBookId);
        dest.writeByte(this.isCloudSync ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notToast ? (byte) 1 : (byte) 0);
        dest.writeString(this.cloudBookPathTmp);
        dest.writeString(this.curCoverPath);
        dest.writeSerializable(this.twsInfo);
        dest.writeSerializable(this.catalogResInfo);
    }

    protected BookCatalog(Parcel in) {
        this.bookId = in.readInt();
        this.bookType = in.readInt();
        this.type = in.readInt();
        this.downloadType = in.readInt();
        this.relBookId = in.readInt();
        this.isCloudSync = in.readByte() != 0;
        this.notToast = in.readByte() != 0;
        this.cloudBookPathTmp = in.readString();
        this.curCoverPath = in.readString();
        this.twsInfo = (TwsInfo) in.readSerializable();
        this.catalogResInfo = (CatalogResInfo) in.readSerializable();
    }

    public static final Creator<BookCatalog> CREATOR = new Creator<BookCatalog>() {
        @Override
        public BookCatalog createFromParcel(Parcel source) {
            return new BookCatalog(source);
        }

        @Override
        public BookCatalog[] newArray(int size) {
            return new BookCatalog[size];
        }
    };
}
