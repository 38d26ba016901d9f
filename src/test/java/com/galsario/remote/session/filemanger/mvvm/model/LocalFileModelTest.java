package com.galsario.remote.session.filemanger.mvvm.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsario.remote.filemanager.FileOperations;
import com.galsario.remote.filemanager.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Local storage of the file-transfer screen: the local file model over the FileUtils that
 * ClientService hands out for plain paths (FileOperations), and the calls the engine makes on it
 * while downloading (FileUtilsJni callbacks writeData, rename, md5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalFileModelTest {

    /** Operation codes of FileEntries, the same the remote side reports (onFileOpResult). */
    private static final int NEW_FOLDER = 3;
    private static final int DELETE = 4;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BlockingQueue<FileResult<FileEntries>> ops = new LinkedBlockingQueue<>();
    private final BlockingQueue<FileResult<TransferState>> lists = new LinkedBlockingQueue<>();
    private final FileUtils fileUtils = new FileOperations();
    private LocalFileModel model;

    @Before
    public void setUp() {
        model = new LocalFileModel(RuntimeEnvironment.getApplication(), fileUtils,
                new FileTransferRepository.RepositoryListener() {
                    @Override public void onDeleteRequired(String path) { }
                    @Override public void onRenameRequired(String oldname, String newname) { }
                    @Override public void onOpResult(FileResult<FileEntries> resource) { ops.add(resource); }
                    @Override public void onComputerName(String computerName) { }
                });
        model.setStatusListener(new FileTransferRepository.StatusListener() {
            @Override public void onListResult(FileResult<TransferState> resource) { lists.add(resource); }
            @Override public void onRefreshResult(FileResult<TransferState> resource) { }
        });
    }

    private FileResult<FileEntries> nextOp(FileResult.ResourceStatus status, int opType) throws InterruptedException {
        FileResult<FileEntries> r = ops.poll(5, TimeUnit.SECONDS);
        assertEquals(status, r.status);
        assertEquals(opType, r.data.opType);
        return r;
    }

    @Test
    public void newFolderListAndDelete() throws Exception {
        File folder = new File(tmp.getRoot(), "photos");
        model.createFolder(folder);
        nextOp(FileResult.ResourceStatus.START, NEW_FOLDER);
        nextOp(FileResult.ResourceStatus.SUCCESS, NEW_FOLDER);
        assertTrue(folder.isDirectory());

        model.createFolder(folder);
        nextOp(FileResult.ResourceStatus.START, NEW_FOLDER);
        assertEquals(7, nextOp(FileResult.ResourceStatus.ERROR, NEW_FOLDER).data.error);

        Files.write(new File(folder, "a.txt").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        model.listFiles(tmp.getRoot().getPath());
        assertEquals(FileResult.ResourceStatus.START, lists.poll(5, TimeUnit.SECONDS).status);
        FileResult<TransferState> listed = lists.poll(5, TimeUnit.SECONDS);
        assertEquals(FileResult.ResourceStatus.SUCCESS, listed.status);
        assertEquals(1, listed.data.files.size());
        assertTrue(listed.data.files.get(0).folder);

        model.deleteFiles(List.of(folder));
        nextOp(FileResult.ResourceStatus.START, DELETE);
        nextOp(FileResult.ResourceStatus.SUCCESS, DELETE);
        assertFalse(folder.exists());

        model.listFiles(folder.getPath());
        lists.poll(5, TimeUnit.SECONDS);
        FileResult<TransferState> missing = lists.poll(5, TimeUnit.SECONDS);
        assertEquals(FileResult.ResourceStatus.ERROR, missing.status);
        assertEquals(3, missing.data.error);
    }

    @Test
    public void downloadWritesChunksRenamesAndChecksums() throws Exception {
        byte[] data = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        String temp = new File(tmp.getRoot(), ".report.txt").getPath();
        for (int offset = 0; offset < data.length; offset += 5) {
            byte[] chunk = java.util.Arrays.copyOfRange(data, offset, Math.min(offset + 5, data.length));
            assertEquals(chunk.length, fileUtils.writeFileChunk(temp, offset, chunk));
        }
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), fileUtils.md5(temp));
        assertArrayEquals("6789".getBytes(StandardCharsets.UTF_8), fileUtils.readFileRange(temp, 6, 4));
        assertNull(fileUtils.readFileRange(temp, 14, 4));

        assertFalse(fileUtils.renameFile(temp, "../escape.txt"));
        assertTrue(fileUtils.renameFile(temp, "report.txt"));
        assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot(), "report.txt").toPath()));
        assertTrue(fileUtils.deleteFile(new File(tmp.getRoot(), "report.txt").getPath()));
        assertFalse(new File(tmp.getRoot(), "report.txt").exists());
    }

    @Test
    public void aMissingFileHasNoChecksum() {
        assertNull(fileUtils.md5(new File(tmp.getRoot(), "gone.txt").getPath()));
    }
}
