/*
 * Integer codes for the state column of a download record, from not started through success or
 * failure.
 */
package com.leaf.library.download.constants;

public class DownloadContrants {
	public static final int STATE_NOT_INIT = -1;//下载未启动
	public static final int STATE_PROGRESS = 1;	//下载中
	public static final int STATE_SUCCESS = 2;	//下载完成
	public static final int STATE_FAIL = 3;		//下载失败
}
