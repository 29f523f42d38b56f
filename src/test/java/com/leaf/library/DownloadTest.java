/*
 * Drives Downloader, DownloadDao and DownloadHelper against a local HTTP server that serves a
 * 200000-byte array and logs every ranged request. Each download is followed through a Recorder,
 * which logs the callbacks in order and checks that they arrive on the main looper. The tests then
 * compare the saved file with the array, and the logged ranges with the blocks that should have
 * been fetched. Cases cover naming and numbering of saved files, failing blocks, failures at init,
 * resuming from recorded blocks, a restart with blocks in flight, the stored record, and the
 * helper's queue and pause.
 */
package com.leaf.library;

import static com.leaf.library.TestSupport.await;
import static com.leaf.library.TestSupport.base;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.leaf.library.download.DownloadHelper;
import com.leaf.library.download.DownloadListener;
import com.leaf.library.download.Downloader;
import com.leaf.library.download.dao.DownloadDao;
import com.leaf.library.download.dao.DownloadDbHelper;
import com.leaf.library.download.domain.DownloadDomain;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 200000 bytes are fetched as three blocks, so progress rises by a third per block.
     */
    private static final byte[] DATA = new byte[200000];

    static {
        for (int i = 0; i < DATA.length; i++) {
            // A repeating byte pattern, so a block written at the wrong offset no longer matches
            // DATA.
            DATA[i] = (byte) (i % 251);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    /**
     * Synchronized because the server's handler threads add to it while the test reads it.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Opened only by the restart test; until then slow blocks wait, while other paths pass with a
     * zero wait.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        // Serves DATA and honours Range; paths ending in "named" add a Content-Disposition name,
        // "broken" fails every block, "norange" ignores Range, "chunked" sends no length and
        // "slow" holds each block until the gate opens.
        server = TestSupport.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (path.endsWith("chunked")) {
                // A length of 0 makes HttpServer send a chunked reply with no Content-Length.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(DATA);
                exchange.close();
            } else if (range == null || path.endsWith("norange")) {
                if (path.endsWith("named")) {
                    exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=report.bin");
                }
                TestSupport.reply(exchange, 200, DATA);
            } else if (path.endsWith("broken")) {
                TestSupport.reply(exchange, 500, new byte[0]);
            } else {
                // Logged before the gate, so requests held on the slow path already count.
                ranges.add(path + " " + range);
                try {
                    gate.await(path.endsWith("slow") ? 10 : 0, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupted handler returns without answering.
                    return;
                }
                String[] span = range.substring("bytes=".length()).split("-");
                // The end is clamped to the last index: for bytes=160000-200000 it becomes 199999,
                // and 40000 bytes are sent with status 206.
                int end = Math.min(Integer.parseInt(span[1]), DATA.length - 1);
                TestSupport.reply(exchange, 206, Arrays.copyOfRange(DATA, Integer.parseInt(span[0]), end + 1));
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records each callback, and whether it came on the main looper. */
    private static class Recorder implements DownloadListener {
        final List<String> events = new ArrayList<String>();
        boolean onMain = true;
        /**
         * volatile because it is set from a callback and polled by await.
         */
        volatile boolean ended;

        private void record(String event) {
            // A single callback off the main looper turns onMain false for good.
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }

        public void onInitSuccess(DownloadDomain domain) {
            record("init");
        }

        public void onProgressChange(DownloadDomain domain) {
            record("progress " + domain.getProgress());
        }

        public void onDownloadSuccess(DownloadDomain domain) {
            record("success " + domain.getFileName());
            ended = true;
        }

        public void onDownloadFail(DownloadDomain domain, DownloadErrorEnum error) {
            record("fail " + error + " " + domain.getState());
            ended = true;
        }
    }

    private Recorder download(DownloadDomain domain) throws Exception {
        Recorder recorder = new Recorder();
        new Downloader(domain, recorder).start();
        await(() -> recorder.ended);
        // Every callback of the download must have run on the main looper.
        assertTrue(recorder.onMain);
        return recorder;
    }

    @Test
    public void blocksArriveWholeUnderTheServersNameAndASecondCopyIsNumbered() throws Exception {
        String dir = tmp.getRoot().getPath();
        assertEquals(Arrays.asList("init", "progress 33", "progress 66", "progress 100", "success report.bin"),
                download(new DownloadDomain(base(server) + "/files/named", dir, "doc")).events);
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "report.bin").toPath()));
        // Three blocks need three ranged requests, one per block.
        assertEquals(3, ranges.size());

        // A second download of the same name finds report.bin taken and saves as report(1).bin.
        // Without a Content-Disposition name, the file is named from the URL path.
        assertTrue(download(new DownloadDomain(base(server) + "/files/named", dir, "doc")).events.contains("success report(1).bin"));
        assertTrue(download(new DownloadDomain(base(server) + "/files/plain.bin", dir, "doc")).events.contains("success plain.bin"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "plain.bin").toPath()));
    }

    @Test
    public void failingOrUnrangedBlocksEndInTryToManyAndAnUnreachableOrUnsizedFileInInitFail() throws Exception {
        String dir = tmp.getRoot().getPath();
        List<String> events = download(new DownloadDomain(base(server) + "/files/broken", dir, "doc")).events;
        // Every ranged request to broken answers 500, and norange answers 200 with the whole file;
        // both end in TRY_TO_MANY with state 3.
        assertEquals("fail TRY_TO_MANY 3", events.get(events.size() - 1));
        events = download(new DownloadDomain(base(server) + "/files/norange", dir, "doc")).events;
        assertEquals("fail TRY_TO_MANY 3", events.get(events.size() - 1));
        // Without a length the size is unknown, so the download fails at init with state -1 and
        // never reaches onInitSuccess.
        assertEquals(Arrays.asList("fail INIT_FAIL -1"),
                download(new DownloadDomain(base(server) + "/files/chunked", dir, "doc")).events);

        int closedPort;
        // Binding port 0 picks a free port; closing it leaves a port that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(Arrays.asList("fail INIT_FAIL -1"),
                download(new DownloadDomain("http://127.0.0.1:" + closedPort + "/x.bin", dir, "doc")).events);
    }

    @Test
    public void aResumedDownloadFetchesOnlyTheBlocksNotYetRecorded() throws Exception {
        File dir = tmp.getRoot();
        File temp = new File(dir, "part.tmp");
        try (RandomAccessFile out = new RandomAccessFile(temp, "rw")) {
            // The temp file already holds blocks 0 and 1, 160000 bytes, to match successBlocks
            // "0,1".
            out.write(DATA, 0, 160000);
        }
        DownloadDomain domain = new DownloadDomain(base(server) + "/files/r.bin", dir.getPath() + "/", "doc");
        domain.setFileName("r.bin");
        domain.setTempFile(temp.getPath());
        domain.setFileSize(DATA.length);
        domain.setBlockCount(3);
        domain.setSuccessBlocks("0,1");
        domain.setState(1);
        download(domain);
        // Only block 2 is requested, and the temp file is completed into r.bin.
        assertEquals(Arrays.asList("/files/r.bin bytes=160000-200000"), ranges);
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "r.bin").toPath()));
    }

    @Test
    public void aRestartWhileBlocksAreInFlightDropsTheirResultsAndFetchesEachBlockOnce() throws Exception {
        File dir = tmp.getRoot();
        Recorder recorder = new Recorder();
        Downloader downloader = new Downloader(new DownloadDomain(base(server) + "/files/slow", dir.getPath(), "doc"), recorder);
        downloader.start();
        // Two blocks are held at the gate when the download is paused and then started again.
        await(() -> ranges.size() == 2);
        downloader.pause();
        downloader.start();
        // Opening the gate lets the held requests of the first run answer; their results must be
        // dropped.
        gate.countDown();
        await(() -> recorder.ended);
        // The pause gives any late callback or request from the first run time to show up before
        // the checks.
        Thread.sleep(300);
        assertEquals(Arrays.asList("init", "progress 33", "progress 66", "progress 100", "success slow"), recorder.events);
        // Two held requests from the first run plus three from the restart make five.
        assertEquals(ranges.toString(), 5, ranges.size());
        // Only the finished file is left; no temp file remains.
        assertArrayEquals(new String[]{"slow"}, dir.list());
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "slow").toPath()));
    }

    @Test
    public void aStoredRecordIsFoundByTypeAndDataId() {
        DownloadDao dao = new DownloadDao(new DownloadDbHelper(RuntimeEnvironment.getApplication()));
        DownloadDomain domain = new DownloadDomain("http://x/a.bin", "/files/", "video");
        domain.setDataId("42");
        // A size beyond the int range tests that the long column round-trips.
        domain.setFileSize(5000000000L);
        domain.setSuccessBlocks("0,2");
        domain.setState(2);
        int id = dao.insert(domain);

        // The type is matched in pid and the data id in data_id; a pair with no match yields null.
        DownloadDomain found = dao.findDownloadDomainByTypeAndDataId("video", "42");
        assertEquals(id, found.getId());
        assertEquals("http://x/a.bin", found.getUrl());
        assertEquals("/files/", found.getSavePath());
        assertEquals(5000000000L, found.getFileSize());
        assertEquals("0,2", found.getSuccessBlocks());
        assertEquals(2, found.getState());
        assertNull(dao.findDownloadDomainByTypeAndDataId("video", "43"));
    }

    @Test
    public void theHelperRunsTwoAtATimeRecordsEachAndPauses() throws Exception {
        DownloadHelper helper = DownloadHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication());
        helper.baseFileRoot = tmp.getRoot().getPath() + "/";
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            assertTrue(helper.download(base(server) + "/files/f" + i + ".bin", "doc", "" + i));
            ids[i] = (int) helper.getDownloadDomainId("doc", "" + i);
        }
        // Right after queuing, only the first two report a running download; the third waits for a
        // free slot.
        assertTrue(helper.getProgress(ids[0]) && helper.getProgress(ids[1]));
        assertFalse(helper.getProgress(ids[2]));
        await(() -> helper.getDownloadState(ids[0]) == 2 && helper.getDownloadState(ids[1]) == 2
                && helper.getDownloadState(ids[2]) == 2);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(DATA, Files.readAllBytes(new File(tmp.getRoot(), "f" + i + ".bin").toPath()));
        }
        // A second request for a type and data id that are already recorded is refused.
        assertFalse(helper.download(base(server) + "/files/f0.bin", "doc", "0"));

        assertTrue(helper.download(base(server) + "/files/p.bin", "doc", "p"));
        int paused = (int) helper.getDownloadDomainId("doc", "p");
        // Pause succeeds once; a second pause of the same id returns false.
        assertTrue(helper.pause(paused));
        assertFalse(helper.getProgress(paused));
        assertFalse(helper.pause(paused));
        await(() -> helper.getDownloadState(paused) == 1);
        // The pause lets a late block request be logged before the check that none reached p.bin.
        Thread.sleep(300);
        assertFalse(ranges.toString(), ranges.toString().contains("p.bin"));
        assertFalse(new File(tmp.getRoot(), "p.bin").exists());
    }
}
