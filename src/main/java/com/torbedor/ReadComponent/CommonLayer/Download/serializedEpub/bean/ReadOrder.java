/*
 * Bundles what the reader needs for one chapter order: the server's action, charging state,
 * download details and fee-prompt template, plus local extras such as the catalog and chapter-pack
 * info. Its methods combine ChargingInfo flags with DownloadInfo's chapter id and URL to decide
 * whether a chapter is free and which purchase prompt to show. isFree feeds the charge, unlock and
 * VIP-guide checks. Only five fields go into the parcel; the prompt template, the preview value
 * and the two UI flags keep their defaults on the receiving side.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.tools.StringUtil;

public class ReadOrder implements Parcelable {
    @JSONField(name = "Action")
    public String action;
    @JSONField(name = "charging")
    public ChargingInfo chargingInfo;
    @JSONField(name = "download_info")
    public DownloadInfo downloadInfo;

    /**
     * 关闭时是否拉起书架界面
     */
    public boolean startBookShelfWhenClosed = false;

    // 预读相关
    public String mPreReadValue;
    // 章节目录
    public BookCatalog bookCatalog;
    public boolean isOpenTTS = false;

    @JSONField(name = "tpl_info")
    public FeePreInfo mFeePreInfo;
    public ChapPackFeeInfo mChapPackInfo;

    public ReadOrder() {
    }

    /**
     * 余额是否足够
     */
    public boolean isEnough() {
        // If charging data is missing, the balance counts as not enough.
        if (chargingInfo != null) {
            return chargingInfo.isBalanceEnough();
        } else {
            return false;
        }
    }

    public boolean isFree() {
        // Both parts are required: without charging or download data, the chapter is treated as
        // not free.
        if (chargingInfo == null
         || downloadInfo == null) {
            return false;
        }

        // && binds tighter than ||, so the VIP case needs both a VIP user and a VIP book. Any one
        // of the four reasons is enough, but only if a download URL is present. Example:
        // feeBeginChapter 5, chapterId 5, price 3, not bought, non-VIP, URL set gives true; the
        // same order with an empty URL gives false.
        if ((chargingInfo.price == 0 // 免费
                || chargingInfo.isBuy() // 已购买
                || chargingInfo.isVipUser() && chargingInfo.isVipBook() // VIP 且 VIP书
                || downloadInfo.chapterId < (chargingInfo.feeBeginChapter + 1)) // 未到收费界限
                && !StringUtil.isEmpty(downloadInfo.downloadUrl)) {
            return true;
        }
        return false;
    }

    public boolean isFreeChapter(int startChapterId) {
        // This is the opposite default to isFree: when charging or download data is missing, the
        // chapter counts as free.
        if (chargingInfo == null
                || downloadInfo == null) {
            return true;
        }
        // Uses the same four reasons as isFree, but checks the given chapter id instead of
        // downloadInfo.chapterId and does not require a download URL.
        return chargingInfo.price == 0 // 免费
                || chargingInfo.isBuy() // 已购买
                || chargingInfo.isVipUser() && chargingInfo.isVipBook() // VIP 且 VIP书
                || !chargingInfo.isReachFeeChapter(startChapterId); // 未到收费界限
    }
    
    /**
     * 图书状态是否失效
     */
    public boolean isInvalidBook() {
        if (chargingInfo != null) {
            return chargingInfo.isBookInValid();
        } else {
            return false;
        }
    }

    /**
     * 是否展示充值按钮
     */
    public boolean isShowChargeView() {
        // Reads chargingInfo directly after isFree, so it expects charging data to be set. The
        // last clause means "not both a VIP user and a VIP book": a VIP user on a VIP book never
        // sees the charge view, while a VIP user on a normal book can.
        return !isFree() && !chargingInfo.isBalanceEnough()
                && (!chargingInfo.isVipUser()
                    || chargingInfo.isVipUser() && !chargingInfo.isVipBook());
    }

    /**
     * 是否展示手动解锁按钮
     */
    public boolean isShowHandUnLockView(boolean isSupportHandUnlock) {
         // Uses the same VIP rule as isShowChargeView, but applies when the balance is enough and
         // only when the caller reports no hand-unlock support.
         return !isFree() && chargingInfo.isBalanceEnough()
                 && !isSupportHandUnlock
                 && (!chargingInfo.isVipUser()
                    || chargingInfo.isVipUser() && !chargingInfo.isVipBook());
    }

    /**
     * 是否显示VIP购买页
     */
    public boolean isShowVIPGuide(int curChapterIndex, int vipChapterReadNums) {
        // Besides the chapter not being free, only a non-VIP user on a VIP book past index 1 gets
        // the guide: index 1 returns false, index 2 returns true.
        return !isFree()
                && !chargingInfo.isVipUser() && chargingInfo.isVipBook()
                && curChapterIndex > 1;
    }

    /**
     * vip用户查看vip图书,显示vip toast
     */
    public boolean isShowVipToast(){
        // Unlike the view checks above, this handles null: missing charging data returns false.
        return chargingInfo != null && chargingInfo.isVipUser() && chargingInfo.isVipBook();
    }

    // -------------------序列化及反序列化辅助方法 请注意各变量类型及读写顺序--------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested objects are written with writeParcelable, which also records null. The
        // constructor reads them back in this same order: action, charging, download, catalog,
        // chapter pack.
        dest.writeString(this.action);
        dest.writeParcelable(this.chargingInfo, flags);
        dest.writeParcelable(this.downloadInfo, flags);
        dest.writeParcelable(this.bookCatalog, flags);
        dest.writeParcelable(this.mChapPackInfo, flags);
    }

    protected ReadOrder(Parcel in) {
        this.action = in.readString();
        // Each nested read passes its own class's loader so that type's Creator can be found.
        this.chargingInfo = in.readParcelable(ChargingInfo.class.getClassLoader());
        this.downloadInfo = in.readParcelable(DownloadInfo.class.getClassLoader());
        this.bookCatalog = in.readParcelable(BookCatalog.class.getClassLoader());
        this.mChapPackInfo = in.readParcelable(ChapPackFeeInfo.class.getClassLoader());
    }

    public static final Creator<ReadOrder> CREATOR = new Creator<ReadOrder>() {
        @Override
        public ReadOrder createFromParcel(Parcel source) {
            return new ReadOrder(source);
        }

        @Override
        public ReadOrder[] newArray(int size) {
            return new ReadOrder[size];
        }
    };
}
