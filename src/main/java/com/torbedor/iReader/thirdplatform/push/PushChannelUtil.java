package com.torbedor.iReader.thirdplatform.push;

/**
 * The name some notifications use for NotificationChannelHelper.
 */
public class PushChannelUtil extends NotificationChannelHelper {
}
