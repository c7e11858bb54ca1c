package com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean;

/**
 * A button (or the ad) of the fee template in the order answer; nothing reads its content yet.
 */
public class FeeButton {
}
