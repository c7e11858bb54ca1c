package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Holds the fee-prompt template that fastjson builds from the order's tpl_info data: price and
 * balance text, coupon and VIP-day text, ad and recharge blocks, and a list of buttons. It is
 * JSON-only and not Parcelable.
 */
public class FeePreInfo {
    @JSONField(name = "price")
    public String mPrice; // 价格
    @JSONField(name = "amount")
    public String mAmount; // 余额
    @JSONField(name = "couponDesc")
    public String mCouponDesc; // 优惠券描述
    @JSONField(name = "vip_day_price")
    public String mVipDayPrice; // vip每天价格
    @JSONField(name = "adInfo")
    public FeeButton mAdInfo; // 广告信息
    @JSONField(name = "rechargeInfo")
    public RechargeInfo mRechargeInfo; // 充值信息
    @JSONField(name = "button")
    public FeeButton[] mFeeButtons; // 按钮列表
    /**
     * Has no JSONField annotation and starts as true.
     */
    public boolean mAutoBuySwitch = true;
}
