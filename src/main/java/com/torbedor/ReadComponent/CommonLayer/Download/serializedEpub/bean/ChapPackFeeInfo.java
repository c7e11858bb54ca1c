/*
 * Holds a chapter-pack purchase record. fastjson fills the annotated fields from server keys such
 * as FileName, Price and the StartIndex/EndIndex chapter range, while orderId and displayBookName
 * have no key mapping. The object is passed between Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor must stay in exact step, field by field.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ChapPackFeeInfo implements Parcelable {
    @JSONField(name = "FileName")
    public String bookName;

    @JSONField(name = "BookId")
    public int bookId;

    @JSONField(name = "Price")
    public float price;

    @JSONField(name = "StartIndex")
    public int startIndex;

    @JSONField(name = "EndIndex")
    public int endIndex;

    @JSONField(name = "PayURL")
    public String payURL;

    @JSONField(name = "DownloadURL")
    public String downloadURL;

    @JSONField(name = "assetInfo")
    public String assetInfo;

    public String orderId;

    /**
     * Starts as an empty string, but after unparceling it holds whatever the sender wrote, which
     * may be null.
     */
    public String displayBookName = "";

    public ChapPackFeeInfo() {
    }

    @Override
    public String toString() {
        // Leaves out displayBookName, so that field never appears in log output.
        return "ChapPackFeeInfo{" +
                "orderId='" + orderId + '\'' +
                ", bookId=" + bookId +
                ", price=" + price +
                ", bookName='" + bookName + '\'' +
                ", startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                ", assetInfo=" + assetInfo +
                ", payURL='" + payURL + '\'' +
                ", downloadURL='" + downloadURL + '\'' +
                '}';
    }

    // -------------------序列化及反序列化辅助方法 请注意各变量类型及读写顺序--------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order and these types are the parcel format. The Parcel constructor reads the same
        // ten values in the same sequence, so adding, removing or reordering a field on only one
        // side shifts every later read.
        dest.writeString(this.orderId);
        dest.writeInt(this.bookId);
        dest.writeFloat(this.price);
        dest.writeString(this.bookName);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.endIndex);
        dest.writeString(this.payURL);
        dest.writeString(this.downloadURL);
        dest.writeString(this.assetInfo);
        dest.writeString(this.displayBookName);
    }

    /**
     * Reads in the same order writeToParcel writes: orderId, bookId, price, bookName, start and
     * end index, the two URLs, assetInfo, then displayBookName.
     */
    protected ChapPackFeeInfo(Parcel in) {
        this.orderId = in.readString();
        this.bookId = in.readInt();
        this.price = in.readFloat();
        this.bookName = in.readString();
        this.startIndex = in.readInt();
        this.endIndex = in.readInt();
        this.payURL = in.readString();
        this.downloadURL = in.readString();
        this.assetInfo = in.readString();
        this.displayBookName = in.readString();
    }

    public static final Creator<ChapPackFeeInfo> CREATOR = new Creator<ChapPackFeeInfo>() {
        @Override
        public ChapPackFeeInfo createFromParcel(Parcel source) {
            return new ChapPackFeeInfo(source);
        }

        @Override
        public ChapPackFeeInfo[] newArray(int size) {
            return new ChapPackFeeInfo[size];
        }
    };
}
