package com.galsario.remote.session.filemanger.mvvm.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsario.remote.filemanager.FileClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How the browser's requests reach the engine (RemoteFileModel's queue): one command at a time,
 * each reply matched to the oldest request, and the results the browser is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileRequestQueueTest {

    private final List<String> sent = new ArrayList<>();
    private final List<String> lists = new ArrayList<>();
    private final List<String> refreshes = new ArrayList<>();

    private static String describe(FileResult<TransferState> r) {
        StringBuilder sb = new StringBuilder(r.status.name());
        if (r.data.files != null) {
            for (int i = 0; i < r.data.files.size(); i++) {
                sb.append(' ').append(r.data.files.get(i).path);
            }
        }
        if (r.data.error != 0) {
            sb.append(" error ").append(r.data.error);
        }
        return sb.toString();
    }

    private FileRequestQueue queue() {
        FileClient.FileCommands engine = (FileClient.FileCommands) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FileClient.FileCommands.class},
                (proxy, method, args) -> {
                    sent.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                });
        FileRequestQueue queue = new FileRequestQueue(engine, 0);
        queue.setStatusListener(new FileTransferRepository.StatusListener() {
            @Override public void onListResult(FileResult<TransferState> r) { lists.add(describe(r)); }
            @Override public void onRefreshResult(FileResult<TransferState> r) { refreshes.add(describe(r)); }
        });
        return queue;
    }

    @Test
    public void oneCommandAtATimeAndEachReplyToItsRequest() {
        FileRequestQueue queue = queue();
        queue.requestRoot();
        queue.requestList("/docs");
        assertEquals(List.of("getRootList"), sent);

        FileClient.RootLinkInfo link = new FileClient.RootLinkInfo();
        link.name = "home";
        link.path = "/home";
        FileClient.DriveInfo drive = new FileClient.DriveInfo();
        drive.drive = 'C';
        drive.name = "Disk";
        queue.onRootList(new FileClient.RootHeader(), new FileClient.RootLinkInfo[]{link}, new FileClient.DriveInfo[]{drive});
        assertEquals(List.of("getRootList", "getFileList [/docs]"), sent);

        FileClient.FileInfoHeader header = new FileClient.FileInfoHeader();
        header.path = "/docs";
        FileClient.FileInfo file = new FileClient.FileInfo();
        file.name = "a.txt";
        queue.onFileList(header, new FileClient.FileInfo[]{file});

        queue.requestChangePath("/empty");
        queue.onOpResult(0, 1);
        queue.requestList("/locked");
        queue.onOpResult(0, 5);

        assertEquals(List.of("START", "START", "SUCCESS /home C:", "SUCCESS /docs/a.txt", "START", "ERROR error 5"), lists);
        assertEquals(List.of("START", "SUCCESS"), refreshes);
    }
}
