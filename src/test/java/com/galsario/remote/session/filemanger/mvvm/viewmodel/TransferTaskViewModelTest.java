package com.galsario.remote.session.filemanger.mvvm.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;
import com.galsario.remote.session.filemanger.fileutils.FileTransferRecord;
import com.galsario.remote.session.filemanger.mvvm.model.FileResult;
import com.galsario.remote.session.filemanger.mvvm.model.FileTransferApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The transfer list of the file-transfer screen: the commands it sends for a download
 * (start, pause, resume, retry, cancel) and the state it shows for what the engine reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferTaskViewModelTest {

    /** Records the commands; the test plays the engine through the listener it is given. */
    private static class Engine implements FileTransferApi {
        final List<String> commands = new ArrayList<>();
        TransferListener listener;
        int started;

        @Override
        public String startDownload(String filePath, int fileSize, String folderId, String fileName, String fileId) {
            commands.add("download " + filePath + " <- " + fileName);
            return "f" + (++started);
        }

        @Override public String startUpload(String localPath, String remoteDir, String fileName) { return null; }
        @Override public void setListener(TransferListener listener) { this.listener = listener; }
        @Override public void stopDownload(String fileId, String fileName) { commands.add("stop " + fileId); }
        @Override public void resumeTransfer(String fileId) { commands.add("resume " + fileId); }
        @Override public void pauseTransfer(String filePath) { commands.add("pause " + filePath); }
        @Override public void stopUpload(String fileId, String fileName) { commands.add("stop upload " + fileId); }
    }

    private FileResult.ResourceStatus status(TransferTaskViewModel vm, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        return vm.get().getValue().get(id).status;
    }

    @Test
    public void downloadPausesResumesFailsRetriesAndFinishes() {
        Engine engine = new Engine();
        TransferTaskViewModel vm = new TransferTaskViewModel(1, engine);
        FileDescriptor2 local = new FileDescriptor2.Builder().setPath("content://tree/.a.txt").setName("a.txt").build();
        FileDescriptor2 remote = new FileDescriptor2.Builder().setPath("/home/a.txt").setName("a.txt").setSize(100).build();

        String id = vm.addDownload(local, remote);
        assertEquals(FileResult.ResourceStatus.START, status(vm, id));

        vm.pauseTransfer(id);
        engine.listener.onStatusChanged(id, 2);
        assertEquals(FileResult.ResourceStatus.PAUSE, status(vm, id));
        vm.resumeTransfer(id);
        engine.listener.onStatusChanged(id, 1);
        engine.listener.onProgress(id, 100, 40, 10);
        assertEquals(FileResult.ResourceStatus.START, status(vm, id));
        assertEquals(40, vm.get().getValue().get(id).data.getProgress());

        engine.listener.onFailed(id, 5);
        assertEquals(FileResult.ResourceStatus.ERROR, status(vm, id));
        vm.retryTransfer(id);
        Map<String, FileResult<FileTransferRecord>> tasks = vm.get().getValue();
        assertFalse(tasks.containsKey(id));
        String retried = "f2";
        assertEquals(FileResult.ResourceStatus.START, status(vm, retried));

        engine.listener.onDone(retried);
        assertEquals(FileResult.ResourceStatus.SUCCESS, status(vm, retried));
        assertEquals("/home/a.txt", vm.getDownloadCompleted().getValue().getSource().path);

        String second = vm.addDownload(local, remote);
        vm.cancelTransfer(second);
        engine.listener.onFailed(second, 1);
        assertEquals(FileResult.ResourceStatus.CANCEL, status(vm, second));

        assertEquals(List.of(
                "download content://tree/.a.txt <- /home/a.txt", "pause f1", "resume f1",
                "download content://tree/.a.txt <- /home/a.txt", "download content://tree/.a.txt <- /home/a.txt", "stop f3"),
                engine.commands);
    }
}
