package feedback;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.mail.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the app's log files into one zip to attach to a feedback mail. The result is the zip's
 * path, or an error; LOADING while it is packed.
 */
public class FeedbackViewModel extends ViewModel {
    public static final String ATTACHMENT_NAME = "feedback-logs.zip";

    public final MutableLiveData<Resource<String>> attachmentResult = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Zips the files directly in logDirectory into a zip beside it. A missing directory, or one
     * without files, gives an error.
     */
    public void loadAttachment(File logDirectory) {
        attachmentResult.setValue(Resource.loading(null));
        executor.execute(() -> attachmentResult.postValue(pack(logDirectory)));
    }

    @NonNull
    static Resource<String> pack(File logDirectory) {
        File[] files = logDirectory == null ? null : logDirectory.listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return Resource.error("no log files", null);
        }
        File zip = new File(logDirectory.getParentFile(), ATTACHMENT_NAME);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            return Resource.error(e.getMessage(), null);
        }
        return Resource.success(zip.getAbsolutePath());
    }

    public void release() {
        executor.shutdownNow();
    }
}
