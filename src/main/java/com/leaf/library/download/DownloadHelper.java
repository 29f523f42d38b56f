package com.leaf.library.download;

import android.util.Log;

import com.leaf.library.download.dao.DownloadDao;
import com.leaf.library.download.domain.DownloadDomain;

import java.util.List;
import java.util.Set;

/**
 * 对后台下载进行一次封装
 */
public class DownloadHelper
{
    private static final String TAG = "DownloadHelper";

    //文件保存的基础目录
    public String baseFileRoot = "";

    //最大同时下载数
    public int maxDownload = 2;

    private DownloadDao downloadDao;

    //后台下载器集合
    private static Set<Downloader> downloadPool;

    //下载中列表
    private static List<DownloadDomain> downloadingList;


    private static DownloadHelper instance;

    private DownloadHelper()
    {

    }

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static DownloadHelper getInstance()
    {
        if(instance == null)
        {
            instance = new DownloadHelper();
        }

        return instance;
    }


    /**
     * 开始下载
     * @param url
     * @param type
     * @param dataId
     * @return
     */
    public boolean download(String url, String type, String dataId)
    {
        // Stays true only when a new record is queued. An existing record for this type and dataId
        // makes the call return false.
        boolean success = true;

        DownloadDomain domain =  downloadDao.findDownloadDomainByTypeAndDataId(type, dataId);
        if(domain != null)
        {
            Log.i(TAG, "已经下载过该文件");
            success = false;
        }
        else
        {
            // The new record takes the url and baseFileRoot as its save folder.
            DownloadDomain downloadDomain = new DownloadDomain(url, baseFileRoot, null);

            checkDownload();
            // The id from insert is set on the record before it joins downloadingList, so lookups
            // by id match the stored row.
            int id = downloadDao.insert(downloadDomain);
            downloadDomain.setId(id);

            downloadingList.add(downloadDomain);
        }

        return success;
    }


    private void checkDownload()
    {
        downloadPool.size();
    }

    public int getDownloadState(int domainId)
    {
        return 0;
    }

    public void updateDb()
    {

    }

    public boolean pause(long domainId)
    {
        return true;
    }

    public boolean getProgress(long domainId)
    {
        return true;
    }

    /**
     * 根据类型和id获取DownloadDomain的id
     * @param type
     * @param dataId
     * @return
     */
    public long getDownloadDomainId(String type, String dataId)
    {
        DownloadDomain domain =  downloadDao.findDownloadDomainByTypeAndDataId(type, dataId);
        // -1 means there is no record for this type and dataId.
        return domain != null ? domain.getId() : -1;
    }

}
