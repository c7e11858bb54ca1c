package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

/**
 * Recharge offer of the fee template in the order answer; nothing reads its content yet.
 */
public class RechargeInfo {
}
