/*
 * Carries a failure code and message for an open attempt.
 */
package com.torbedor.ReadComponent.ReadModule.util;

public class OpenResult {

    /**
     * 打开失败的错误码
     */
    public int failCode;

    /**
     * 错误信息
     */
    public String failMessage;
}
