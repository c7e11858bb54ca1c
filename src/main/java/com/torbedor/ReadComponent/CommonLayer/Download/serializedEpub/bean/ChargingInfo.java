/*
 * Carries a chapter's charging state as fastjson parses it from server keys such as price,
 * chapter_begin and the is_* flags, and turns the raw values into boolean checks. The yes/no flags
 * arrive as strings and count as true only when they equal "1", so null or any other text reads as
 * false. Instances are passed as Parcelables, and writeToParcel and the Parcel constructor share
 * one fixed field order.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ChargingInfo implements Parcelable {
    @JSONField(name = "price")
    public int price;
    @JSONField(name = "chapter_begin")
    public int feeBeginChapter;
    @JSONField(name = "is_vip_usr")
    public String isVipUser;
    @JSONField(name = "is_vip_book")
    public String isVipBook;
    @JSONField(name = "is_buy")
    public String isBuy;
    @JSONField(name = "is_can_buy")
    public String isCanBuy;
    @JSONField(name = "order_url")
    public String orderUrl;
    @JSONField(name = "virtual_money_amount")/*账户余额(书币)*/
    public String yueBalance;
    @JSONField(name = "voucher_amount")
    public String couponBalance;
    @JSONField(name = "FeeType")
    public int feeType;
    /**
     * 图书状态：40 失效
     */
    @JSONField(name = "book_status")
    public int bookStatus;

    /**
     * 下一次手动缓存的最大章节数
     * 默认值-1
     */
    @JSONField(name = "NextCacheMaxNum")
    public int nextCacheMaxNum = -1;
    /**
     * 为1时表示有自动购买行为
     */
    @JSONField(name = "has_auto_buy")
    public int hasAutoBuyAction;

    public ChargingInfo() {
    }

    /**
     * 是否达到可以收费的章节 ${chapter_begin} + 1
     */
    public boolean isReachFeeChapter(int chapterId) {
        // The first chargeable chapter is one past chapter_begin. With feeBeginChapter 10, chapter
        // 10 returns false and chapter 11 returns true.
        return chapterId >= (feeBeginChapter + 1);
    }

    public boolean isVipBook() {
        // Calling equals on the constant means a null flag returns false instead of throwing.
        return "1".equals(isVipBook);
    }

    public boolean isVipUser() {
        return "1".equals(isVipUser);
    }

    public boolean isBuy() {
        return "1".equals(isBuy);
    }

    public boolean isBalanceEnough() {
        // Reads the is_can_buy flag, not the balance strings; yueBalance and couponBalance play no
        // part in this check.
        return "1".equals(isCanBuy);
    }

    public boolean isBookInValid() {
        // Only status 40 marks the book invalid; every other value, including the default 0,
        // counts as valid.
        return bookStatus == 40;
    }

    public boolean isHasAutoBuyAction () {
        // Any value other than exactly 1, including 0 when the key is absent, means no auto-buy.
        return  hasAutoBuyAction == 1;
    }


    // -------------------序列化及反序列化辅助方法 请注意各变量类型及读写顺序--------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order differs from the declaration order. The constructor below must read
        // feeType, nextCacheMaxNum, price, the seven strings, then feeBeginChapter, bookStatus and
        // hasAutoBuyAction, in exactly this sequence.
        dest.writeInt(this.feeType);
        dest.writeInt(this.nextCacheMaxNum);
        dest.writeInt(this.price);
        dest.writeString(this.orderUrl);
        dest.writeString(this.isVipUser);
        dest.writeString(this.isVipBook);
        dest.writeString(this.isBuy);
        dest.writeString(this.isCanBuy);
        dest.writeString(this.yueBalance);
        dest.writeString(this.couponBalance);
        dest.writeInt(this.feeBeginChapter);
        dest.writeInt(this.bookStatus);
        dest.writeInt(this.hasAutoBuyAction);
    }

    protected ChargingInfo(Parcel in) {
        this.feeType = in.readInt();
        // Replaces the -1 default with the value that was sent, so an unparceled copy keeps the
        // sender's cache limit.
        this.nextCacheMaxNum = in.readInt();
        this.price = in.readInt();
        this.orderUrl = in.readString();
        this.isVipUser = in.readString();
        this.isVipBook = in.readString();
        this.isBuy = in.readString();
        this.isCanBuy = in.readString();
        this.yueBalance = in.readString();
        this.couponBalance = in.readString();
        this.feeBeginChapter = in.readInt();
        this.bookStatus = in.readInt();
        this.hasAutoBuyAction = in.readInt();
    }

    public static final Parcelable.Creator<ChargingInfo> CREATOR = new Parcelable.Creator<ChargingInfo>() {
        @Override
        public ChargingInfo createFromParcel(Parcel source) {
            return new ChargingInfo(source);
        }

        @Override
        public ChargingInfo[] newArray(int size) {
            return new ChargingInfo[size];
        }
    };
}
