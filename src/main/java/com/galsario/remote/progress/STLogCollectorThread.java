/*
 * Dumps the device's logcat output, puts a support-mail header in front of it and saves it as a
 * timestamped file on a background thread. run() first stores in Common whether external storage
 * is mounted. That flag then picks the directory for deleting old logs, for writing the new file
 * and for getFilePath. The dump is collected into logBuffer, trimmed to its newest characters and
 * prefixed with a header built once in the constructor. The outcome is then passed to the listener
 * as a ProgressStateBean.
 */
package com.galsario.remote.progress;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.galsario.remote.bean.ProgressStateBean;
import com.galsario.remote.cloud.CloudAccess;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ThreadHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class STLogCollectorThread extends ThreadHelper {

    private static final String TAG = "ST-Main";
    private static final StLogger logger = StLogger.instance(TAG, 3);

    private static final String DATE_FORMAT = "yyyy-MM-dd HH-mm-ss";
    private final static String LOG_PREFIX = "[Example2-android_log]";
    private final static String LOG_SUFFIX = ".log";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Public and may stay null; notifyState then drops every state change.
     */
    public STLogCollectorThread$OnStateChangedListener listener;
    /**
     * Limit in characters for the logcat text alone; the header added afterwards is not counted.
     */
    private final int MAX_LOG_LENGTH = 100000;
    private Context context;
    private String header = null;
    /**
     * The next three fields are filled in order during run(): the command, then the dump text,
     * then the name of the written file.
     */
    private List<String> logcatArgs = null;
    private StringBuilder logBuffer = null;
    private String fileName = null;

    /**
     * The header is built here, so getHeader returns a value before run() is ever called.
     */
    public STLogCollectorThread(Context context) {
        this.context = context;
        buildHeader();
    }

    protected void notifyState(ProgressStateBean state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public void setOnStateChangedListener(STLogCollectorThread$OnStateChangedListener listener) {
        this.listener = listener;
    }

    public String getHeader() {
        return header;
    }

    /**
     * Joins string resources and device data into one block: device as "manufacturer
     * model/release", account email, app label and version, and a fixed streamer version; each
     * entry ends with a line break.
     */
    private void buildHeader() {
        String header;

        String lang = "";

        header = (context.getString(R.string.contact_mail_default_body) + "\n\n");

        String os =
                new StringBuilder(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("/")
                        .append(Build.VERSION.RELEASE).toString();
        header += String.format(context.getString(R.string.contact_mail_default_body_client_device),
                os)
                + "\n";

        // getInstance is called twice; if it returns null or the email is null, the entry is
        // empty.
        if (CloudAccess.getInstance(context) == null
                || (lang = CloudAccess.getInstance(context).getEmail()) == null) {
            lang = "";
        }
        header += String.format(context.getString(R.string.contact_mail_default_body_spid, lang))
                + "\n";

        // Kept only when the package lookup below throws NameNotFoundException.
        String version = "*e.g. Example Viewer v1.9.8.2*";

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
            // For label "Viewer", versionName "1.0" and versionCode 7 this gives "Viewer v1.0 r7".
            version = String.format(
                    "%1$s v%2$s r%3$s",
                    context.getPackageManager().getApplicationLabel(ai).toString(),
                    pinfo.versionName, pinfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            // use default
        }
        header += String.format(context.getString(R.string.contact_mail_default_body_client_version), version)
                + "\n";
        header += context.getString(R.string.contact_mail_default_body_streamer_os) + "\n";
        header += String.format(context.getString(R.string.contact_mail_default_body_streamer_version), "v2.0.0.3")
                + "\n\n";
        header += context.getString(R.string.contact_mail_default_body_description) + "\n";

        this.header = header;
    }

    /**
     * With all three arguments null the command is ["logcat", "-d", "-v", "time"]; -d makes logcat
     * dump its buffer and exit, so the reading loop in runLogcatProcess ends. Filter entries are
     * appended unchanged.
     */
    private void initLogcatArgs(String fmt, String buffer, String filter[]) {
        logger.v("STLogCollectorThread::initLocatArgv+");

        logcatArgs = new ArrayList<String>();
        logcatArgs.add("logcat");
        logcatArgs.add("-d");
        logcatArgs.add("-v");
        if (fmt != null) {
            logcatArgs.add(fmt);
        } else {
            logcatArgs.add("time");
        }
        if (buffer != null) {
            logcatArgs.add("-b");
            logcatArgs.add(buffer);
        }
        if (filter != null) {
            for (String f : filter) {
                logcatArgs.add(f);
            }
        }

        logger.v("STLogCollectorThread::initLocatArgv-");
    }

    /**
     * Returns false only when the command was never built or an IOException occurs. An empty dump
     * still returns true with an empty buffer.
     */
    private boolean runLogcatProcess() {
        logger.v("STLogCollectorThread::logcatProcess+");
        boolean ret = true;

        if (logcatArgs == null) {
            logger.v("STLogCollectorThread::logcatProcess-");
            return false;
        }

        // A fresh buffer on each call; after an IOException it may keep part of the output.
        logBuffer = new StringBuilder();

        Process finalLogcatProc = null;
        BufferedReader reader = null;
        try {
            finalLogcatProc = Runtime.getRuntime().exec(
                    logcatArgs.toArray(new String[0]));
            reader = new BufferedReader(new InputStreamReader(
                    finalLogcatProc.getInputStream()));

            String line = null;
            // readLine strips line endings, so each line is rejoined with the platform separator.
            while ((line = reader.readLine()) != null) {
                logBuffer.append(line);
                logBuffer.append(LINE_SEPARATOR);
            }

        } catch (IOException e) {
            logger.e("STLogCollector::logcatProcess failed", e);
            ret = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            // Runs in finally so the child process is ended even when reading fails.
            if (finalLogcatProc != null) {
                finalLogcatProc.destroy();
            }
        }

        logger.v("STLogCollectorThread::logcatProcess-");
        return ret;
    }

    /**
     * Does nothing on an empty buffer, so no header-only log is produced.
     */
    private void appendHeader() {
        logger.v("STLogCollectorThread::appendHeader+");

        if (TextUtils.isEmpty(logBuffer)) {
            logger.v("STLogCollectorThread::appendHeader-");
            return;
        }

        // keep only the newest MAX_LOG_LENGTH characters
        int delLen = logBuffer.length() - MAX_LOG_LENGTH;
        if (delLen < 0) delLen = 0;
        if (delLen > 0) logBuffer.delete(0, delLen);
        if (header != null) {
            // Both inserts go to index 0, separator first, so the result reads header, separator,
            // log.
            logBuffer.insert(0, LINE_SEPARATOR);
            logBuffer.insert(0, header);
        }

        logger.v("STLogCollectorThread::appendHeader-");
    }

    /**
     * Local time at one-second resolution. Two runs within the same second get the same name, and
     * the FileWriter then overwrites the earlier file.
     */
    private void buildFileName() {
        String uid = new SimpleDateFormat(DATE_FORMAT).format(new Date());
        fileName = LOG_PREFIX + uid + LOG_SUFFIX;
    }

    /**
     * Writes into the app cache directory and returns only the bare file name, not a path. Returns
     * null on an empty buffer or any exception.
     */
    private String persistInternalStorage() {
        logger.v("STLogCollectorThread::persistInternalStorage+");

        String filePath = null;
        if (logBuffer != null && !TextUtils.isEmpty(logBuffer.toString())) {
            try {
                buildFileName();
                File logFile = new File(this.context.getCacheDir(), fileName);
                FileWriter writer = new FileWriter(logFile);
                try {
                    writer.append(logBuffer.toString());
                    writer.flush();
                } finally {
                    // Closing in finally releases the file even when append or flush throws.
                    writer.close();
                }
            } catch (Exception e) {
                logger.e("STLogCollectorThread::persistInternalStorage: FileOutputStream error:" + e);
                return null;
            }

            logger.v("STLogCollectorThread::persistInternalStorage-");
            filePath = fileName;
            return filePath;

        } else {
            logger.v("STLogCollectorThread::persistInternalStorage-");
        }
        return null;
    }

    /**
     * Deletes each cache file whose name starts with LOG_PREFIX and ends with LOG_SUFFIX. Any
     * exception, including a NullPointerException when list() returns null, is swallowed.
     */
    private void removeInternalStorage() {
        logger.v("STLogCollectorThread::removeInternalStorage+");
        int i;
        try {
            File cacheDir = this.context.getCacheDir();
            String[] list = cacheDir.list();
            File logFile;
            for (i = 0; i < list.length; i++) {
                if (list[i].startsWith(LOG_PREFIX) && list[i].endsWith(LOG_SUFFIX)) {
                    logFile = new File(cacheDir, list[i]);
                    logFile.delete();
                    logger.v("STLogCollectorThread::removeSentLog" + list[i]);
                }
            }
        } catch (Exception e) {
        }

        logger.v("STLogCollectorThread::removeInternalStorage-");
    }

    /**
     * Same as persistInternalStorage, but it writes to the root of external storage.
     */
    private String persistExternalStorage() {
        logger.v("STLogCollectorThread::persistExternalStorage+");

        String filePath = null;
        if (logBuffer != null && !TextUtils.isEmpty(logBuffer.toString())) {
            try {
                buildFileName();
                File sdDir = Environment.getExternalStorageDirectory();
                File logFile = new File(sdDir, fileName);
                FileWriter writer = new FileWriter(logFile);
                try {
                    writer.append(logBuffer.toString());
                    writer.flush();
                } finally {
                    writer.close();
                }
                logger.v("STLogCollectorThread::persistExternalStorage: path" + logFile.getAbsolutePath());
            } catch (Exception e) {
                logger.e("STLogCollectorThread::persistExternalStorage: FileOutputStream error:" + e);
                return null;
            }

            logger.v("STLogCollectorThread::persistExternalStorage-");
            filePath = fileName;
            return filePath;

        } else {
            logger.v("STLogCollectorThread::persistInternalStorage-");
        }
        return null;
    }

    /**
     * Mirrors removeInternalStorage for the external storage root.
     */
    private void removeExternalStorage() {
        logger.v("STLogCollectorThread::removeExternalStorage+");
        int i;
        try {
            File sdDir = Environment.getExternalStorageDirectory();
            String[] list = sdDir.list();
            File logFile;
            for (i = 0; i < list.length; i++) {
                if (list[i].startsWith(LOG_PREFIX) && list[i].endsWith(LOG_SUFFIX)) {
                    logFile = new File(sdDir, list[i]);
                    logFile.delete();
                    logger.v("STLogCollectorThread::removeSentLog" + list[i]);
                }
            }
        } catch (Exception e) {
        }
        logger.v("STLogCollectorThread::removeExternalStorage-");
    }

    /**
     * The directory depends on the flag that updateExternalStorageState stored at the start of
     * run().
     */
    private String persistLog() {
        if (Common.isExternalStorageMounted()) {
            return persistExternalStorage();
        } else {
            return persistInternalStorage();
        }
    }

    /**
     * Reads the flag stored in Common, so it cleans whichever directory the last stored state
     * points to.
     */
    public void removeSentLogs() {
        if (Common.isExternalStorageMounted())
            removeExternalStorage();
        else
            removeInternalStorage();
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Rebuilds the path from the current flag and fileName. It matches the written file only if
     * the flag has not changed since persistLog and a file name has been built.
     */
    public String getFilePath() {
        File parentFile = null;
        if (Common.isExternalStorageMounted()) {
            parentFile = Environment.getExternalStorageDirectory();
        } else {
            parentFile = context.getCacheDir();
        }
        return new File(parentFile, fileName).getAbsolutePath();
    }

    @Override
    public void run() {

        // Must come first: removeSentLogs and persistLog both read the flag it sets.
        updateExternalStorageState();
        // Deleting before writing leaves only this run's file among the prefixed logs.
        removeSentLogs();

        initLogcatArgs(null, null, null);

        // On failure, state 5 is reported and the header and file steps are skipped.
        if (!runLogcatProcess()) {
            notifyState(new ProgressStateBean(5, 0.0, 0));
            return;
        }

        appendHeader();
        int state;
        String filePath = persistLog();
        // 3 when a file was written, otherwise 5, the same code used for a failed dump.
        state = (filePath != null) ? 3 : 5;

        notifyState(new ProgressStateBean(state, 0.0, 0));
    }

    /**
     * Only MEDIA_MOUNTED counts as mounted; every other storage state stores false.
     */
    private void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Common.setExternalStorageMounted(true);
        } else {
            Common.setExternalStorageMounted(false);
        }
    }
}
