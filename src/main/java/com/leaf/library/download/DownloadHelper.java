/*
 * Queues downloads and runs a Downloader for each, at most maxDownload at a time, keeping every
 * record in the database through DownloadDao. download refuses a type and dataId pair that already
 * has a record; otherwise it inserts one and queues it, and checkDownload starts Downloaders in
 * queue order. As the listener of every Downloader it creates, it writes all queued records back
 * on each progress rise. On success or failure it drops the ended record from the pool and queue
 * and starts the next one. init must run first because it creates the dao and the static pool and
 * queue.
 */
package com.leaf.library.download;

import android.content.Context;
import android.util.Log;

import com.leaf.library.download.constants.DownloadContrants;
import com.leaf.library.download.dao.DownloadDao;
import com.leaf.library.download.dao.DownloadDbHelper;
import com.leaf.library.download.domain.DownloadDomain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 对后台下载进行一次封装
 */
public class DownloadHelper implements DownloadListener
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


    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static DownloadHelper instance;

    private DownloadHelper()
    {

    }

    public static DownloadHelper getInstance()
    {
        if(instance == null)
        {
            instance = new DownloadHelper();
        }

        return instance;
    }

    /**
     * Opens the download records of this context's database; call it before any other method.
     */
    public void init(Context context)
    {
        // Calling init again replaces the pool and queue with empty ones, losing track of
        // Downloaders already running.
        downloadDao = new DownloadDao(new DownloadDbHelper(context));
        downloadPool = new HashSet<Downloader>();
        downloadingList = new ArrayList<DownloadDomain>();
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
        boolean success = true;

        // The lookup matches any record with this pair, finished or not, so asking for the same
        // item again returns false.
        DownloadDomain domain =  downloadDao.findDownloadDomainByTypeAndDataId(type, dataId);
        if(domain != null)
        {
            Log.i(TAG, "已经下载过该文件");
            success = false;
        }
        else
        {
            // The new record takes the url, baseFileRoot as its save folder, the type and the dataId.
            DownloadDomain downloadDomain = new DownloadDomain(url, baseFileRoot, type);
            downloadDomain.setDataId(dataId);

            // The id returned by insert becomes the record's id, which findDownloader and
            // getDownloadState match on.
            int id = downloadDao.insert(downloadDomain);
            downloadDomain.setId(id);

            downloadingList.add(downloadDomain);
            checkDownload();
        }

        return success;
    }


    /**
     * Starts a Downloader for each queued record, in order, while the pool has room. Its handlers
     * run on the caller's looper.
     */
    private void checkDownload()
    {
        for (DownloadDomain domain : downloadingList)
        {
            // Example with maxDownload 2: with three queued records and two Downloaders already
            // pooled, the loop stops before the third; finishDownload calls this again once a slot
            // frees.
            if (downloadPool.size() >= maxDownload)
            {
                break;
            }
            // Records that already have a Downloader are skipped, so repeated calls do not start a
            // second one for the same id.
            if (findDownloader(domain.getId()) == null)
            {
                Downloader downloader = new Downloader(domain, this);
                downloadPool.add(downloader);
                downloader.start();
            }
        }
    }

    private Downloader findDownloader(long domainId)
    {
        for (Downloader downloader : downloadPool)
        {
            if (downloader.getDomain().getId() == domainId)
            {
                return downloader;
            }
        }
        return null;
    }

    public int getDownloadState(int domainId)
    {
        for (DownloadDomain domain : downloadingList)
        {
            if (domain.getId() == domainId)
            {
                return domain.getState();
            }
        }
        // Records no longer queued, such as ended ones, are read from the database; with no row
        // the state is STATE_NOT_INIT.
        List<DownloadDomain> rows = downloadDao.find(null, "id=?", new String[]{String.valueOf(domainId)}, null, null, null, null);
        return rows.isEmpty() ? DownloadContrants.STATE_NOT_INIT : rows.get(0).getState();
    }

    /**
     * Writes each record of downloadingList back to its row.
     */
    public void updateDb()
    {
        for (DownloadDomain domain : downloadingList)
        {
            downloadDao.update(domain);
        }
    }

    public boolean pause(long domainId)
    {
        Downloader downloader = findDownloader(domainId);
        // Returns false when no Downloader exists for the id or it is not downloading; a paused
        // Downloader stays in the pool.
        if (downloader == null || !downloader.isDownloading())
        {
            return false;
        }
        downloader.pause();
        return true;
    }

    public boolean getProgress(long domainId)
    {
        Downloader downloader = findDownloader(domainId);
        // True only while a pooled Downloader for the id is downloading.
        return downloader != null && downloader.isDownloading();
    }

    @Override
    public void onInitSuccess(DownloadDomain domain)
    {
    }

    @Override
    public void onProgressChange(DownloadDomain domain)
    {
        // Downloader calls this only when whole-percent progress rises, and each call writes every
        // queued record, not just this one.
        updateDb();
    }

    @Override
    public void onDownloadSuccess(DownloadDomain domain)
    {
        finishDownload(domain);
    }

    @Override
    public void onDownloadFail(DownloadDomain downloadDomain, DownloadErrorEnum errorEnum)
    {
        Log.i(TAG, "下载失败 " + errorEnum.getDisplay());
        finishDownload(downloadDomain);
    }

    /**
     * Writes the ended record back, takes it out of the pool and the list, and starts the next one.
     */
    private void finishDownload(DownloadDomain domain)
    {
        // Written while the record is still queued, since updateDb only covers queued records.
        updateDb();
        downloadPool.remove(findDownloader(domain.getId()));
        downloadingList.remove(domain);
        checkDownload();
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
        // -1 marks a pair with no record.
        return domain != null ? domain.getId() : -1;
    }

}
