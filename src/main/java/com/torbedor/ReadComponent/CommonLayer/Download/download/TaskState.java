/*
 * Final outcome of a download task: succeeded, failed or unfinished.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

public enum TaskState
{
	/**
	 * 下载成功
	 */
	SUCCEEDED,
	/**
	 * 下载失败
	 */
	FAILED,
	/**
	 * 下载未完成
	 */
	UNFINISHED
}
