package com.torbedor.ReadComponent.CommonLayer.Download.download;

/**
 * The current activity of a task; its result is kept in TaskState.
 */
public enum TaskStatus
{
	/**
	 * 任务正在下载中
	 */
	RUNNING,
	/**
	 * 任务正在等待中
	 */
	PENDING,
	/**
	 * 任务暂停中
	 */
	PAUSED,
	/**
	 * 任务已停止
	 */
	STOPPED
}
