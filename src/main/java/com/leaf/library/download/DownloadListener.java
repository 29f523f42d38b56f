/*
 * Callbacks a Downloader makes on its handler's thread: init finished, a rise in whole-percent
 * progress, file saved, and failure with a DownloadErrorEnum that pairs a numeric code with
 * display text.
 */
package com.leaf.library.download;

import com.leaf.library.download.domain.DownloadDomain;

/**
 * 下载监听事件
 */
public interface DownloadListener
{

    /**
     * 初始化成功
     * @param domain
     */
    public void onInitSuccess(DownloadDomain domain);

    /**
     * 下载成功
     * @param domain
     */
    public void onDownloadSuccess(DownloadDomain domain);


    /**
     * 下载失败
     * @param downloadDomain
     * @param errorEnum
     */
    public void onDownloadFail(DownloadDomain downloadDomain, DownloadErrorEnum errorEnum);


    /**
     * 下载进度变化
     * @param domain
     */
    public void onProgressChange(DownloadDomain domain);


    /**
     * getValue gives the numeric code 1 to 4 and getDisplay the text; Downloader reports
     * INIT_FAIL, TRY_TO_MANY and SAVE_FILE_ERROR through onDownloadFail.
     */
    public enum DownloadErrorEnum
    {
        NETWORK_NOT_AVLIABLE(1, "网路未开启"),
        TRY_TO_MANY(2, "下载失败"),
        INIT_FAIL(3, "初始化失败"),
        SAVE_FILE_ERROR(4, "保存文件失败");

        private int value;
        private String display;

        private DownloadErrorEnum(int value, String display)
        {
            this.value = value;
            this.display = display;
        }

        public int getValue() {
            return value;
        }

        public String getDisplay() {
            return display;
        }

    }

}
