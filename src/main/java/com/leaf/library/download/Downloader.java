/*
 * Downloads one URL into a temporary file in fixed-size blocks fetched with HTTP Range requests,
 * then renames it into the save folder. start runs InitThread, which reads the length and file
 * name and creates the temp file; initHandler then launches a ControlThread that submits each
 * unfinished block to a thread pool, keeping at most maxThread in flight. Each DowningThread
 * writes its block at its own offset and posts the result to downloadHandler, which alone updates
 * the block sets, progress and the round's remaining count. When that count reaches zero, doFinish
 * saves the file or starts another round, for at most MAX_TRY rounds.
 */
package com.leaf.library.download;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.leaf.library.download.constants.DownloadContrants;
import com.leaf.library.download.domain.DownloadDomain;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载器
 * 下载步骤：
 *  1、初始化。初始化完毕之后，如果不是断点继传，那么会重新设置DownloadDomain
 *  2、下载
 */
@SuppressLint("HandlerLeak")
public class Downloader
{
    private static final String TAG = "Downloader";

    /**
     * Block size in bytes: a 200000-byte file is cut into ceil(200000 / 80000) = 3 blocks starting
     * at 0, 80000 and 160000.
     */
    private static final int BLOCK_SIZE = 80000;//每块大小

    /**
     * At most this many blocks download at once. ControlThread waits on threadLock when the
     * limit is reached.
     */
    private final static int maxThread = 2;//最大下载线程

    /**
     * These codes go in msg.what: initHandler handles the two init codes, downloadHandler the
     * block and stop codes.
     */
    private static final int MSG_INIT_FAIL = 1;//创建下载失败
    private static final int MSG_INIT_SUCCESS = 2;//初始化下载成功
    private static final int MSG_DOWNLOAD_SUCCESS = 3;//一块下载成功
    private static final int MSG_DOWNLOAD_FAIL = 4;//一块下载失败
    private static final int MSG_DOWNLOAD_ALL_COMPLETE = 5;//全部块处理完毕
    private static final int MSG_DOWNLOAD_FAIL_STOP = 6;//终止下载


    /**
     * tryCounter counts rounds that end with blocks still missing; doFinish fails with TRY_TO_MANY
     * when the tenth such round ends, and start resets the count.
     */
    private int MAX_TRY = 10;//最大尝试下载次数
    private int tryCounter = 0;//尝试下载次数

    /**
     * Number of blocks in flight, raised by ControlThread before each submit and lowered by
     * DowningThread when done, both under threadLock.
     */
    private int threadCounter = 0;//下载线程计数器
    private final Object threadLock = new Object();//threadCounter的锁
    /**
     * Each ControlThread puts in a new counter set to the block count; downloadHandler counts it
     * down for each result of the current round and ends the round at zero.
     */
    private AtomicInteger leftBlocks = new AtomicInteger(0);//剩余未处理的块数
    /**
     * Each ControlThread starts a new round. Block results of an older round are ignored.
     */
    private volatile int currentRound = 0;//当前轮次

    /**
     * Set by start and cleared by pause, by completion and by each failure path.
     */
    private boolean isDownloading = false;//是否下载中

    private DownloadListener listener = null;

    private DownloadDomain domain = null;//下载信息

    /**
     * Shares the domain's set, so a resumed download skips blocks saved before; downloadHandler
     * adds to it and writes it back with setSuccessBlocks.
     */
    private Set<Integer> successBlocks = null;//下载成功的文件块
    /**
     * Only recorded: ControlThread retries every block not in successBlocks and does not read this
     * set.
     */
    private Set<Integer> failBlocks = null;//下载失败的文件块


    /**
     * Creates threads on demand; how many blocks run at once is limited by maxThread and
     * threadLock, not by the pool.
     */
    private ExecutorService downloadThreadPool = Executors.newCachedThreadPool();//下载时候使用的线程池

    /**
     * The handler fields are built during construction too, and a Handler made without arguments
     * binds to the current thread's Looper, so a Downloader must be constructed on a thread that
     * has one.
     */
    public Downloader(DownloadDomain domain, DownloadListener listener)
    {
        this.domain = domain;
        this.listener = listener;
        this.successBlocks = domain.getSuccessBlockSet();//可能是断点继传那么已经存在下载成功的块信息
        failBlocks = new HashSet<Integer>();
    }

    /**
     * 开始下载
     */
    public synchronized void start()
    {
        // A second start while downloading does nothing; start and pause are synchronized on the
        // same object.
        if(!isDownloading)
        {
            // Each start gets the full MAX_TRY budget of rounds again.
            tryCounter = 0;
            isDownloading = true;//立马设置下载状态
            // States: -1 not initialised, 1 downloading, 2 succeeded, 3 failed. A failed download
            // runs init again, which creates a new temp file and reads the size and name again.
            // A succeeded one has nothing left to fetch.
            switch (domain.getState())
            {
                case DownloadContrants.STATE_NOT_INIT://未初始化
                case DownloadContrants.STATE_FAIL://下载失败
                    //说明还没有经过下载的初始化或者下载失败了，这时候需要重新初始化一下
                    new Thread(new InitThread(), "download_init").start();
                    break;
                case DownloadContrants.STATE_PROGRESS://下载中
                    // STATE_PROGRESS skips init and reuses the size, block count and temp file
                    // stored in domain, resuming with the blocks already in successBlocks.
                    new Thread(new ControlThread(), "download_control").start();
                    break;
                case DownloadContrants.STATE_SUCCESS://下载成功
                    // Nothing is fetched and no callback is made; only the flag is cleared.
                    isDownloading = false;
                    break;
            }
        }
    }


    public boolean isDownloading()
    {
        return this.isDownloading;
    }

    /**
     * 暂停下载
     */
    public synchronized void pause()
    {
        // Only clears the flag. Running blocks finish, ControlThread submits no further block, and
        // downloadHandler drops the results that arrive afterwards, also after a new start, since
        // that starts a new round.
        this.isDownloading = false;
    }

    public DownloadDomain getDomain()
    {
        return domain;
    }

    /**
     * 将文件从临时文件里面转移到对用的文件中去
     * @return
     */
    private boolean saveFile()
    {
        // Runs from doFinish on downloadHandler's thread once every block is in; it reports
        // success when the temp file exists and no exception is thrown.
        boolean saveSuccess = false;
        String tempFileStr = domain.getTempFile();
        String savePath = domain.getSavePath();
        String fileName = domain.getFileName();
        try
        {
            File tempFile = new File(tempFileStr);
            if(tempFile.exists())
            {
                // savePath ends with '/' after InitThread, so plain concatenation gives the full
                // path.
                File realFile = new File(savePath+ fileName);
                if(realFile.exists())
                {
                    // A taken name gets a counter: with a.txt and a(1).txt present, the loop tries
                    // a(1).txt, then a(2).txt, and uses the first free one.
                    int point = fileName.lastIndexOf(".");
                    if(point != -1)
                    {
                        //文件命名为文件名+计数+后缀名
                        String frontPart = fileName.substring(0, point);
                        String lastPart = fileName.substring(point+1);
                        int i = 1;
                        while (realFile.exists())
                        {
                            realFile = new File(savePath+ frontPart + "("+i+")." + lastPart);
                            i++;
                        }
                    }
                    else
                    {
                        //文件命名为文件名+计数
                        int i = 1;
                        // A name without a dot gets the counter at its end: data becomes data(1),
                        // data(2) and so on.
                        while (realFile.exists())
                        {
                            realFile = new File(savePath+ fileName + "("+i+")");
                            i++;
                        }
                    }
                }

                tempFile.renameTo(realFile);
                // Stores the name actually used, e.g. a(2).txt, so the record points at the saved
                // file.
                domain.setFileName(realFile.getName());
                saveSuccess = true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }

        return saveSuccess;
    }


    /**
     * Called by downloadHandler when the current round has no blocks left. With every block done
     * it saves the file and reports success or SAVE_FILE_ERROR; otherwise it counts a try and
     * either gives up or starts a new round.
     */
    private void doFinish()
    {
        // Counts blocks by membership, so a block saved in an earlier round or before a resume
        // still counts.
        if (successBlocks.size() >= domain.getBlockCount())
        {
            //说明下载完毕，将临时保存的文件s转移加入到保存文件夹
            //下载结束
            isDownloading = false;
            boolean saveFile = saveFile();
            if(saveFile)
            {
                // The state is set before the callback so the listener sees STATE_SUCCESS when it
                // writes the record.
                domain.setState(DownloadContrants.STATE_SUCCESS);//下载成功
                if(listener != null)
                {
                    try
                    {
                        listener.onDownloadSuccess(domain);
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage(), e);
                    }
                }
            }
            else
            {
                domain.setState(DownloadContrants.STATE_FAIL);//下载失败
                if(listener != null)
                {
                    try
                    {
                        listener.onDownloadFail(domain, DownloadListener.DownloadErrorEnum.SAVE_FILE_ERROR);
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage(), e);
                    }
                }
            }
        }
        else
        {
            tryCounter++;
            // With MAX_TRY at 10, a block that keeps failing ends the download after ten rounds.
            if(tryCounter >= MAX_TRY)
            {
                isDownloading = false;
                domain.setState(DownloadContrants.STATE_FAIL);//下载失败
                if(listener != null)
                {
                    try
                    {
                        listener.onDownloadFail(domain, DownloadListener.DownloadErrorEnum.TRY_TO_MANY);
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage(), e);
                    }
                }
            }
            else
            {
                //否则重新尝试下载失败的部分文件
                new Thread(new ControlThread(), "download_control").start();
            }

        }
    }

    /**
     * 只保留文件名的最后一段，去掉其中的目录部分
     * @param name
     * @return
     */
    private static String toBaseName(String name)
    {
        // Examples: "dir/sub/a.txt" gives "a.txt", "c:\tmp\b.pdf" gives "b.pdf", and "x/.." gives
        // "", after which InitThread falls back to a random UUID name.
        if(name == null)
        {
            return "";
        }
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(sep + 1).trim();
        if(".".equals(base) || "..".equals(base))
        {
            return "";
        }
        return base;
    }

    /**
     * Runs once per start of an uninitialised or failed download, off the calling thread, and
     * reports only through initHandler.
     */
    private class InitThread implements Runnable
    {

        @Override
        public void run()
        {
            HttpURLConnection urlConnection = null;

            try
            {
                String urlStr = domain.getUrl();
                String savePath = domain.getSavePath();
                URL url = new URL(urlStr);
                // Connecting without setting a method sends a GET; only the headers and content
                // length are used, and the body is not read.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                int length = urlConnection.getContentLength();
                // getContentLength returns -1 when the length is unknown. No blocks can be cut
                // then, so that is reported as INIT_FAIL.
                if(length < 0)
                {
                    throw new IOException("No content length: " + urlStr);
                }
                // Example: a length of 200000 gives 3 blocks; a length of 0 gives 0 blocks, and
                // the ControlThread then ends the round at once and saves the empty temp file.
                int blocks = (int) Math.ceil(length / (BLOCK_SIZE + 0.0));//计算一下总共多少块
                String fileName = "";



                int i = 0;
                while (true)
                {
                    // getHeaderField(i) returns null past the last header, which ends the loop.
                    String value = urlConnection.getHeaderField(i);
                    if (value == null)
                    {
                        break;
                    }
                    else
                    {
                        String key = urlConnection.getHeaderFieldKey(i);
                        // Entries without a key are stepped over without being matched.
                        if(key == null)
                        {
                            i++;
                            continue;
                        }

                        // Lower-casing lets the header name match in any case, and it also
                        // lower-cases the file name taken from it.
                        value = value.toLowerCase();
                        key = key.toLowerCase();

                        if("content-disposition".equals(key))
                        {
                            // Takes the value after "filename=", without its quotes and any later
                            // parameters. toBaseName then strips directories.
                            Pattern p = Pattern.compile(".*filename=\"?([^\";]*)");
                            // Example: attachment; filename="Report.pdf"; size=10 is lower-cased,
                            // and the match gives report.pdf.
                            Matcher m = p.matcher(value);
                            if (m.find()) {
                                fileName = m.group(1);
                                // The first match ends the header scan.
                                break;
                            }
                        }
                    }
                    i++;
                }

                //如果不能从文件头中获取到提示信息那么根据url截取文件名
                if(TextUtils.isEmpty(fileName))
                {
                    // Example: a URL ending in /files/a.zip gives a.zip; a URL ending in a slash
                    // gives "", which leads to a UUID name.
                    int pos = urlStr.lastIndexOf('/');
                    if(pos != -1)
                    {
                        fileName = urlStr.substring(pos+1);
                    }
                }

                // Applied to the name from either source, so the stored name has no directory
                // parts.
                fileName = toBaseName(fileName);

                if(TextUtils.isEmpty(fileName))
                {
                    // A random UUID string becomes the name when nothing usable remains.
                    fileName = "" + UUID.randomUUID();
                }


                // mkdir creates only the last folder level. The temp file is then made inside the
                // save folder, so saveFile's rename stays within that folder.
                File savePathFile = new File(savePath);
                if(!savePathFile.exists())
                {
                    savePathFile.mkdir();
                }

                //创建临时文件
                File tempFile = File.createTempFile("downfile", ".tmp", savePathFile);

                // Makes savePath end with '/' because saveFile joins it to the file name directly;
                // an empty savePath throws here or earlier and ends in INIT_FAIL.
                if(savePath.charAt(savePath.length()-1) != '/')
                {
                    savePath = savePath + "/";
                    domain.setSavePath(savePath);
                }


                //更新下载信息的文件大小、块数、文件名和临时文件信息
                domain.setFileSize(length);
                // These values replace any from an earlier attempt, so a failed download restarts
                // with the current size and a new temp file.
                domain.setBlockCount(blocks);
                domain.setFileName(fileName);
                domain.setTempFile(tempFile.getAbsolutePath());


                // Posted to initHandler so the listener call and the state change happen on the
                // handler's thread.
                initHandler.obtainMessage(MSG_INIT_SUCCESS, null).sendToTarget();

            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
                // The exception travels in obj, but initHandler only looks at msg.what.
                initHandler.obtainMessage(MSG_INIT_FAIL, e).sendToTarget();
            }
            finally
            {
                if(urlConnection != null)
                {
                    try
                    {
                        urlConnection.disconnect();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * 控制线程
     */
    private class ControlThread implements Runnable
    {
        /**
         * The round number is taken when the Runnable is built, so building a newer ControlThread
         * makes this one's round stale at once.
         */
        private final int round = ++currentRound;

        @Override
        public void run()
        {
            // Each round rescans every block. Finished blocks are counted off at once and the rest
            // are submitted. This round's own counter is kept, so an older round still running
            // cannot count off blocks of a newer one.
            int blockCount = domain.getBlockCount();
            // Example: with 3 blocks and block 0 already saved, the counter goes from 3 to 2 and
            // blocks 1 and 2 are submitted.
            AtomicInteger left = leftBlocks = new AtomicInteger(blockCount);
            boolean allDone = blockCount == 0;
            int blockNumber = 0;
            while (blockNumber < blockCount)
            {
                // A block saved in an earlier round is counted off here, since no result message
                // will come for it.
                if(successBlocks.contains(blockNumber))
                {
                    //已经下载成功了，直接略过
                    allDone = left.decrementAndGet() == 0;
                }
                else
                {
                    synchronized (threadLock)
                    {
                        // With maxThread 2 and two blocks in flight, this waits until a
                        // DowningThread finishes and calls notify.
                        if (threadCounter >= maxThread)
                        {
                            try
                            {
                                threadLock.wait();
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }

                        // Checked after the wait, so a pause, or a new round started meanwhile,
                        // stops further submissions even if it came while waiting.
                        if(!isDownloading || round != currentRound)
                        {
                            //下载已经暂停
                            break;
                        }
                        else
                        {
                            // Raised under the lock before the submit, so the next check already
                            // counts this block.
                            threadCounter++;
                        }
                    }

                    //继续下载
                    downloadThreadPool.submit(new DowningThread(blockNumber, round));
                }

                blockNumber++;
            }

            // True when this thread counted off the round's last block (or there were none), since
            // no block message will follow to end the round.
            if(allDone)
            {
                //所有块都已下载成功时不会再收到块的下载消息，要主动触发一下下载结束操作
                downloadHandler.obtainMessage(MSG_DOWNLOAD_ALL_COMPLETE, 0, round, null).sendToTarget();
            }

        }
    }


    /**
     * 每个块的下载线程
     */
    private class DowningThread implements Runnable
    {

        /**
         * blockId and round travel back in arg1 and arg2 of the result message.
         */
        private int blockId;
        private int round;

        public DowningThread(int blockId, int round)
        {
            this.blockId = blockId;
            this.round = round;
        }

        @Override
        public void run()
        {
            // The temp file, URL and size are read from domain as InitThread stored them.
            String tempFileName = domain.getTempFile();
            String urlstr = domain.getUrl();
            long fileSize = domain.getFileSize();

            HttpURLConnection urlConnection = null;
            InputStream is = null;
            RandomAccessFile tempFile = null;
            try
            {
                // Each block opens its own handle; "rwd" mode writes every change to the file's
                // content synchronously to storage.
                tempFile = new RandomAccessFile(tempFileName, "rwd");
                URL url = new URL(urlstr);
                urlConnection = (HttpURLConnection) url.openConnection();

                // 设置超时间为5秒
                urlConnection.setConnectTimeout(5 * 1000);
                // 设置请求方式为GET
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Accept-Language", "zh-CN");
                urlConnection.setRequestProperty(
                        "User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

                // Example: block 2 of a 200000-byte file starts at 160000 and ends at 240000, cut
                // down to 200000, so the header is bytes=160000-200000.
                long startPos = blockId * BLOCK_SIZE;
                long endPos = startPos + BLOCK_SIZE;
                if(endPos > fileSize)
                {
                    endPos = fileSize;
                }
                // 设置获取实体数据的范围,这样就可以按块获取了
                urlConnection.setRequestProperty("Range", "bytes=" + startPos
                        + "-" + endPos);

                urlConnection.connect();
                // A server that ignores Range answers 200 with the whole file, which fits only a
                // file of one block.
                if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && domain.getBlockCount() > 1)
                {
                    // Thrown so that it is reported as a failed block, which the next round
                    // fetches again.
                    throw new IOException("Range not served: " + urlConnection.getResponseCode());
                }
                is = urlConnection.getInputStream();
                // Writing at the block's own offset lets blocks finish in any order.
                tempFile.seek(startPos);
                int len = -1;
                byte[] buf = new byte[1024];
                while ((len = is.read(buf, 0, buf.length)) != -1)
                {
                    tempFile.write(buf, 0, len);
                }

                // Results go through downloadHandler, which alone changes the block sets.
                downloadHandler.obtainMessage(MSG_DOWNLOAD_SUCCESS, blockId, round, null).sendToTarget();

            } catch (Exception e) {

                Log.e(TAG, e.getMessage(), e);
                downloadHandler.obtainMessage(MSG_DOWNLOAD_FAIL, blockId, round, e).sendToTarget();

            }finally {
                if(is != null)
                {
                    try
                    {
                        is.close();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                if(urlConnection != null)
                {
                    try
                    {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                if(tempFile != null)
                {
                    try
                    {
                        tempFile.close();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }

            //说明本次下载已经结束，将线程数减一
            synchronized (threadLock)
            {
                // Runs after both success and failure, so every submitted block frees its slot;
                // notify wakes one waiting ControlThread.
                try
                {
                    threadLock.notify();
                } catch (Exception ne)
                {
                    Log.e(TAG, ne.getMessage(), ne);
                }
                threadCounter--;
            }


        }
    }


    /**
     * Handles InitThread's outcome on the Looper thread the Downloader was built on.
     */
    private Handler initHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_INIT_FAIL:
                    // The state goes back to STATE_NOT_INIT so the next start runs init again.
                    isDownloading = false;
                    if(listener != null)
                    {
                        listener.onDownloadFail(domain, DownloadListener.DownloadErrorEnum.INIT_FAIL);
                    }
                    domain.setState(DownloadContrants.STATE_NOT_INIT);//未初始化
                    break;

                case MSG_INIT_SUCCESS:
                    if(listener != null)
                    {
                        listener.onInitSuccess(domain);
                    }

                    // Marks the record as in progress before blocks start, so a later start
                    // resumes with a ControlThread instead of initialising again.
                    domain.setState(DownloadContrants.STATE_PROGRESS);//下载中
                    //提交下载
                    new Thread(new ControlThread(), "download_control").start();
                    break;
            }
        }
    };

    /**
     * Receives every block result and the ControlThread's all-done message; within this class, all
     * additions to the block sets and all count-downs of a round happen here, on one thread.
     */
    private Handler downloadHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Messages arriving after a pause or failure, or from an older round, are ignored.
            // Blocks finished then are not recorded and are fetched again on the next start.
            if(isDownloading && msg.arg2 == currentRound)
            {
                //还在下载
                int blockId = msg.arg1;
                // Read first so messages that do not count down still reach the left <= 0 check;
                // MSG_DOWNLOAD_ALL_COMPLETE has no case below, and for it the counter is already
                // 0.
                int left = leftBlocks.get();
                switch (msg.what)
                {
                    case MSG_DOWNLOAD_SUCCESS:
                            //下载块成功
                            successBlocks.add(blockId);
                            failBlocks.remove(blockId);//如果历史失败过，尽管不太可能，但是这对必须移除掉
                            //计算下载进度
                            int oldProgress = domain.getProgress();
                            // Integer percent: 2 of 3 blocks gives 200 / 3 = 66.
                            int newProgress = successBlocks.size() * 100 / domain.getBlockCount();
                            // The listener hears only when the whole percent rises; with 300
                            // blocks the first one gives 100 / 300 = 0 and no callback.
                            if(newProgress > oldProgress)
                            {
                                //进度有变化才需要发通知
                                domain.setProgress(newProgress);
                                domain.setSuccessBlocks(successBlocks);//这步的目的是为了更新下载进度和成功下载块信息，避免在发回调时候还是旧信息
                                //发生回调
                                if(listener != null)
                                {
                                    try
                                    {
                                        listener.onProgressChange(domain);
                                    } catch (Exception e) {
                                        Log.i(TAG, e.getMessage(), e);
                                    }
                                }
                            }
                            // Counted down after the listener call, so the round can end in
                            // doFinish straight after this message.
                            left = leftBlocks.decrementAndGet();

                        break;

                    case MSG_DOWNLOAD_FAIL:
                        //下载块失败
                        failBlocks.add(blockId);
                        // A failed block still counts toward the end of the round; the next round
                        // fetches it again.
                        left = leftBlocks.decrementAndGet();
                        break;

                    case MSG_DOWNLOAD_FAIL_STOP:
                        //终止下载
                        DownloadListener.DownloadErrorEnum error = (DownloadListener.DownloadErrorEnum) msg.obj;
                        // Ends the download with the DownloadErrorEnum carried in obj.
                        isDownloading = false;
                        domain.setState(DownloadContrants.STATE_FAIL);//下载失败
                        if(listener != null)
                        {
                            try
                            {
                                listener.onDownloadFail(domain, error);
                            } catch (Exception e) {
                                Log.i(TAG, e.getMessage(), e);
                            }
                        }
                        break;
                }

                // At zero every block of the round has reported, so doFinish decides between
                // saving, retrying and failing.
                if(left <= 0)
                {
                    //下载结束
                    doFinish();
                }
            }
        }
    };



}
