/*
 * Callback for cloud calls: onFinish receives an untyped result list and onError receives a
 * command code.
 */
package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;

public interface CloudCallback {

	public void onFinish(ArrayList data);

	public void onError(int cmd);
}
