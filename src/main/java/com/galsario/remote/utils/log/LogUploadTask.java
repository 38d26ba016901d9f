/*
 * Uploads the files of a log directory to a server in three steps, notifying Observable observers
 * of state changes. start() runs a request step that obtains a session code and upload URL, an
 * upload step that copies the files into a temporary folder, optionally zips them and posts them
 * as multipart form data, and a report step that sends the result back for that session. Each step
 * starts the next through setStep, which executes it at once from within the previous step's
 * callback. A finished run ends in STOPPED with isSucceeded() true or an error code whose top hex
 * digit names the failing step.
 */
package com.galsario.remote.utils.log;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.UploadLogApi;
import com.galsario.braravik.api.UploadResultApi;
import com.galsario.braravik.json.BraravikUploadLogJson;
import com.galsario.braravik.task.ApiRequestTask;
import com.galsario.braravik.task.RequestTask;
import com.galsario.remote.utils.FileUtils2;
import com.galsario.remote.utils.thread.ThreadHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 1)request
 *       LogUploadTask uploadTask = new LogUploadTask
 *                   .Builder()
 *                   .withBraravikContext(braravikContext)
 *                   .withLogFile(logFile)
 *                   .withZip(true)
 *                   .build();
 *        uploadTask.start();
 * 2)result
 *
 *      uploadTask.addObserver((obs, arg) -> {}
 *
 *      if ((uploadTask).getState()==LogUploadTask.UploadState.STOPPED){
 *          LogUploadTask.UploadState.STOPPED uploadTask.getErrorCode()==null ? uploadTask.isSucceeded(): Error
 *      });
 *
 * */

public class LogUploadTask extends Observable {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Upload");

    /**
     * A run shows STARTING then STARTED; a normal finish goes straight from STARTED to STOPPED,
     * and STOPPING appears only when stop2() is called.
     */
    public enum UploadState {
        INIT,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED
    }

    /**
     * Produces random multipart boundaries from a 36-character alphabet using SecureRandom.
     */
    private static class RandomBoundary {
        private static final char[] ALPHABET;

        private final Random random = new SecureRandom();
        private final char[] buffer;

        static {
            // Built once: '0'..'9' followed by 'a'..'z', 10 + 26 = 36 characters.
            StringBuilder stringBuilder = new StringBuilder();
            for (char c = '0'; c <= '9'; ++c)
                stringBuilder.append(c);
            for (char c = 'a'; c <= 'z'; ++c)
                stringBuilder.append(c);

            ALPHABET = stringBuilder.toString().toCharArray();
        }

        public RandomBoundary(int length) {
            // A zero-length boundary would be empty, so lengths below 1 are rejected.
            if (length < 1) {
                throw new IllegalArgumentException("length < 1: " + length);
            }
            buffer = new char[length];
        }

        /**
         * Each call overwrites the shared buffer and copies it into a new String, so earlier
         * results are not changed.
         */
        public String generate() {
            for (int i = 0; i < buffer.length; ++i) {
                buffer[i] = ALPHABET[random.nextInt(ALPHABET.length)];
            }
            return new String(buffer);
        }
    }

    /**
     * braravikContext and logFile are required by build(). The listener may stay null, and zip
     * defaults to false.
     */
    public static class Builder {
        private BraravikClient braravikContext;
        private File logFile;
        private UploadLogApi.UploadReason listener;
        private boolean zip;

        /**
         * The constructor throws IllegalArgumentException when the client or log file was never
         * set.
         */
        public LogUploadTask build() throws IllegalArgumentException {
            return new LogUploadTask(this);
        }

        public Builder withZip(boolean zip) {
            this.zip = zip;
            return this;
        }

        public Builder withBraravikContext(BraravikClient braravikContext) {
            this.braravikContext = braravikContext;
            return this;
        }

        public Builder withLogFile(File logFile) {
            this.logFile = logFile;
            return this;
        }

        /**
         * The path names the directory whose files get uploaded; it is not checked until the
         * upload step runs.
         */
        public Builder withLogFilePath(String logFilePath) {
            this.logFile = new File(logFilePath);
            return this;
        }

        public Builder withListener(UploadLogApi.UploadReason listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Each step starts its work in execute, cancels it in stop, and turns a step-local result into
     * an error code by OR-ing a step flag into the high bits: 0x1 request, 0x2 upload, 0x3 report.
     */
    private abstract static class UploadStep {
        abstract void execute(LogUploadTask task);

        abstract void stop();

        abstract int toErrorCode(int result);
    }

    /**
     * Last step: sends resultCode for the session to the server and ends the task in STOPPED once
     * that request finishes.
     */
    private static class StateReportStep extends UploadStep {
        private final int errorFlag = 0x30000000;
        private final String sessionCode;
        private final int resultCode;
        private RequestTask task;

        public StateReportStep(String sessionCode, int resultCode) {
            this.sessionCode = sessionCode;
            this.resultCode = resultCode;
        }

        @Override
        void execute(LogUploadTask task) {
            // The request step only proceeds with a non-empty session code; if this is reached
            // anyway it returns without a request and leaves the state as it is.
            if (TextUtils.isEmpty(sessionCode)) {
                LOGGER.warn("IllegalArgument empty sessionCode, should not enter here");
                return;
            }
            RequestTask.TaskListener taskListener = new RequestTask.TaskListener() {
                @Override
                public void onFinished(RequestTask requestTask, int result, boolean done) {
                    boolean succeeded = false;
                    // An unfinished request is reported with result 0, so its error code is just
                    // the flag, 0x30000000.
                    if (!done) {
                        result = 0;
                    } else if (result == 2) {
                        // result 2 means the request succeeded
                        succeeded = true;
                        result = 0;
                    }

                    // The report's outcome only changes the task after a successful upload: a
                    // confirmed report sets isSucceeded, a failed one sets a 0x3 error code. After
                    // an upload failure the 0x2 code set earlier is kept.
                    if (succeeded) {
                        if (resultCode == UPLOAD_RESULT_SUCCESS) {
                            task.setSucceeded(true);
                        }
                    } else {
                        if (resultCode == UPLOAD_RESULT_SUCCESS) {
                            task.setErrorCode(toErrorCode(result));
                        }
                    }
                    // Every finished report request ends the task, whatever its outcome.
                    task.setState(UploadState.STOPPED);
                }
            };

            // Kept in a field so stop() can cancel the in-flight report request.
            this.task = new ApiRequestTask(task.braravikContext, new UploadResultApi(task.braravikContext, sessionCode, resultCode));
            this.task.setListener(taskListener);
            this.task.start();
        }

        @Override
        void stop() {
            if (task != null) {
                task.cancel();
            }
        }

        @Override
        int toErrorCode(int result) {
            int errorCode = errorFlag | result;
            LOGGER.error("Log[StateReport] failed, fl result code:{}, error:{}", result, Integer.toHexString(errorCode));
            return errorCode;
        }
    }

    /**
     * First step: asks the server for a session code and upload URL and, if both are present,
     * chains straight into the upload step.
     */
    private static class StateRequestStep extends UploadStep {
        /** The session code and upload URL the upload_log reply carries. */
        private static BraravikUploadLogJson uploadInfo(RequestTask t) {
            return (BraravikUploadLogJson) ((ApiRequestTask) t).getLastResponse2().getData();
        }

        private final int errorFlag = 0x10000000;
        /**
         * Result used when the reply succeeds but lacks a session code or URL; it yields error
         * 0x10000100.
         */
        private final int illegalArgsCode = 256;
        private RequestTask task;

        @Override
        void execute(@NonNull LogUploadTask task) {
            LOGGER.trace("");
            RequestTask.TaskListener taskListener = new RequestTask.TaskListener() {

                @Override
                public void onFinished(RequestTask t, int result, boolean done) {
                    boolean succeeded = false;
                    if (!done) {
                        result = 0;
                    } else if (result == 2) {
                        // check returned argument
                        String sessionCode = uploadInfo(t).getSessionCode();
                        String uploadUrl = uploadInfo(t).getUploadUrl();
                        // The upload step needs both values, so a reply missing either one counts
                        // as a failure with illegalArgsCode.
                        if (!TextUtils.isEmpty(sessionCode) && !TextUtils.isEmpty(uploadUrl)) {
                            succeeded = true;
                            result = 0;
                        } else {
                            result = illegalArgsCode;
                        }
                    }

                    if (succeeded) {
                        task.setUploadUrl(uploadInfo(t).getSessionCode());
                        // The upload step begins executing inside this callback through setStep,
                        // reading each value from the reply again.
                        task.setStep(new StateUploadStep(
                                uploadInfo(t).getSessionCode(),
                                uploadInfo(t).getUploadUrl(),
                                task.logFile,
                                task.braravikContext.getAuthToken(),
                                task.zip
                        ));
                    } else {
                        // A failed request ends the task directly, since no session exists to
                        // report to; an unfinished request gives result 0 and code 0x10000000.
                        task.setErrorCode(toErrorCode(result));
                        task.setState(UploadState.STOPPED);
                    }
                }
            };

            this.task = new ApiRequestTask(task.braravikContext, new UploadLogApi.Builder(task.braravikContext, task.listener).build());
            this.task.setListener(taskListener);
            // STARTED is set before the request starts, so a completion that sets STOPPED is never
            // followed by STARTED.
            task.setState(UploadState.STARTED);
            this.task.start();
        }

        @Override
        void stop() {
            if (task != null) {
                task.cancel();
            }
        }

        @Override
        int toErrorCode(int result) {
            int errorCode = errorFlag | result;
            switch (result) {
                case illegalArgsCode:
                    LOGGER.error("Log[StateRequest] failed, request with illegal arguments, error:{}", Integer.toHexString(errorCode));
                    break;

                default:
                    LOGGER.error("Log[StateRequest] failed, fl result code:{}, error:{}", result, Integer.toHexString(errorCode));
            }
            return errorCode;
        }
    }

    /**
     * Middle step: gathers the log files into a temporary folder, posts them from work submitted
     * through ThreadHelper, and chains into the report step with either success or an error code.
     */
    private static class StateUploadStep extends UploadStep implements Runnable {
        private final int errorFlag = 0x20000000;
        /**
         * Results OR-ed with errorFlag: copy failure 0x20000001, missing files 0x20000002, bad URL
         * 0x20000003, other exception 0x20000004. A non-200 HTTP status becomes the result
         * instead, e.g. 500 gives 0x200001F4.
         */
        private final int errorFileCopy = 0x1;
        private final int errorFileNoExist = 0x2;
        private final int errorFileMalformedUrl = 0x3;
        private final int errorFileIo = 0x4;

        private final String sessionCode;
        private final String uploadUrl;
        /**
         * Name of the temporary subfolder inside the log directory; the constructor fills it from
         * the auth token it is given.
         */
        private final String sessionDirName;
        private final boolean zipEnabled;

        @NonNull
        private final File logFile;
        /**
         * Set in execute so run() can hand the next step to the task that started this one.
         */
        private LogUploadTask owner;
        private File zippedDir;
        private Future<?> uploadFuture;
        /**
         * The files posted by run(): the copies in the temporary folder, or only the zip archive
         * when zipping is on.
         */
        private final ArrayList<File> logFiles;

        private StateUploadStep(@NonNull String sessionCode, @NonNull String uploadUrl, @NonNull File logFile, @NonNull String authToken, boolean zip) {
            this.sessionCode = sessionCode;
            this.uploadUrl = uploadUrl;
            this.logFile = logFile;
            this.sessionDirName = authToken;
            this.zipEnabled = zip;
            this.logFiles = new ArrayList<>();

            // The check comes after the assignments, but a null logFile still makes construction
            // fail.
            if (logFile == null) {
                throw new IllegalArgumentException("IllegalArgumentException, logFile should not be null");
            }
        }

        @Override
        void execute(LogUploadTask task) {
            this.owner = task;
            if (logFile.exists()) {
                // The temporary folder lives inside the log directory; any leftover folder with
                // the same name is deleted before it is recreated.
                String zipPath = logFile.getAbsolutePath() + File.separator + sessionDirName + File.separator;
                FileUtils2.deleteTmpFolder(new File(zipPath));

                setZippedDir(prepareZipDir(zipPath));
            }
            int result = 0;
            if (zippedDir != null) {
                // This listing also contains the temporary folder just created; the isDirectory
                // check skips it along with any other subdirectory.
                File[] files = logFile.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (!f.isDirectory()) {
                            // Copies get the session code appended, e.g. app.txt in session abc
                            // becomes app.txtabc.log.
                            File dst = new File(zippedDir, f.getName() + sessionCode + ".log");
                            if (!FileUtils2.copyFile(f.getAbsolutePath(), dst.getAbsolutePath())) {
                                // The first failed copy stops the loop; copies made before it are
                                // discarded with the folder below.
                                result = errorFileCopy;
                                break;
                            }
                            logFiles.add(dst);
                        }
                    }
                }
            } else {
                // zippedDir is null when the log directory is missing or lists no entries, or when
                // createTmpFolder returned null.
                result = errorFileNoExist;
            }

            if (result==0) {
                // A directory holding only subdirectories yields no copies and is reported as
                // missing files, 0x20000002.
                if (logFiles.size() > 0) {
                    // The upload runs through ThreadHelper, and the Future is kept so stop() can
                    // cancel it.
                    uploadFuture = ThreadHelper.submitNamed(this, "UploadDebugLog" + sessionCode);
                } else {
                    result = errorFileNoExist;
                    int resultCode = toErrorCode(result);
                    task.setErrorCode(resultCode);
                    // Failures still go through the report step so the server receives the
                    // session's error code; the temporary folder is removed after that step has
                    // run.
                    task.setStep(new StateReportStep(sessionCode, resultCode));

                    FileUtils2.deleteTmpFolder(zippedDir);
                }
            } else {
                int resultCode = toErrorCode(result);
                task.setErrorCode(resultCode);
                task.setStep(new StateReportStep(sessionCode, resultCode));

                FileUtils2.deleteTmpFolder(zippedDir);
            }
        }

        private void setZippedDir(File zippedDir) {
            this.zippedDir = zippedDir;
        }

        /**
         * Returns null for a missing or empty log directory, so execute reports missing files
         * instead of creating a folder.
         */
        private File prepareZipDir(String zipPath) {
            File[] files = logFile.listFiles();
            if (!logFile.exists() || (files == null || files.length <= 0)) {
                return null;
            }
            return FileUtils2.createTmpFolder(zipPath);
        }

        @Override
        public void run() {
            LOGGER.trace("");
            // A fresh random 32-character boundary separates the multipart parts of this request.
            RandomBoundary randomBoundary = new RandomBoundary(32);
            String boundary = randomBoundary.generate();
            final String newline = "\r\n";
            final String boundaryPrefix = "--";

            String boundaryMessage = boundaryPrefix + boundary + newline;
            int result = 0;
            boolean succeeded = false;
            HttpURLConnection uploadConnection = null;

            try {
                URL url = new URL(uploadUrl);
                uploadConnection = (HttpURLConnection) url.openConnection();

                // configure the multipart POST request
                uploadConnection.setRequestProperty("User-Agent", "ANDSRC upload");
                // Allows 15 seconds each for connecting and for reading the response.
                uploadConnection.setReadTimeout(15000);
                uploadConnection.setConnectTimeout(15000);
                uploadConnection.setDoInput(true);
                uploadConnection.setDoOutput(true);
                uploadConnection.setUseCaches(false);
                uploadConnection.setRequestMethod("POST");
                uploadConnection.setRequestProperty("Charset", "UTF-8");
                uploadConnection.setRequestProperty("connection", "keep-alive");
                uploadConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                OutputStream outputStream = uploadConnection.getOutputStream();

                DataOutputStream os = new DataOutputStream(outputStream);

                // With zipping on, all copies are packed into sessionCode.zip in the temporary
                // folder, and only that archive is posted.
                if(zipEnabled) {
                    FileUtils2.zipFiles(logFiles, zippedDir.getAbsolutePath() + File.separator + sessionCode + ".zip");
                    logFiles.clear();
                    logFiles.add(new File(zippedDir.getAbsolutePath() + File.separator + sessionCode + ".zip"));
                }

                // Each file part is the boundary line, a Content-Disposition header naming the
                // file, a blank line, the raw bytes, then CRLF and the next boundary line, so
                // every part already opens the one that follows.
                for (File f : logFiles) {
                    StringBuilder fileParameter = new StringBuilder();
                    fileParameter.append(boundaryMessage);
                    fileParameter.append("Content-Disposition: form-data; name=\"logfiles[]\"; filename=\"").
                            append(f.getName()).append("\"")
                            .append(newline)
                            .append(newline);
                    // getBytes() encodes the header with the platform default charset.
                    os.write(fileParameter.toString().getBytes());

                    try (InputStream is = new FileInputStream(f)) {
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                    }
                    os.write(new StringBuffer().append(newline).append(boundaryMessage).toString().getBytes());
                }

                // The last part carries session_code and is closed by the terminating --boundary--
                // line.
                StringBuilder paramsBuilder = new StringBuilder();
                paramsBuilder.append("Content-Disposition: form-data; name=\"session_code\"")
                        .append(newline)
                        .append(newline)
                        .append(sessionCode)
                        .append(newline)
                        .append(boundaryPrefix).append(boundary).append(boundaryPrefix).append(newline);
                os.write(paramsBuilder.toString().getBytes());


                os.flush();
                // Closing the body stream completes the request before getResponseCode() reads the
                // status.
                os.close();
                int code = uploadConnection.getResponseCode();
                // getContent() is evaluated whatever the log level. If it throws, only the trace
                // is affected and the status code still decides the outcome.
                try {
                    LOGGER.trace("{}", uploadConnection.getContent());
                } catch (Exception contentError) {
                    LOGGER.trace("no content:\n", contentError);
                }
                // Only HTTP 200 counts as success; any other status becomes the step result, e.g.
                // 404 gives error 0x20000194.
                if (code == HttpURLConnection.HTTP_OK) {
                    succeeded = true;
                } else {
                    result = code;
                }
            } catch (MalformedURLException e) {
                // Caught first because the general Exception clause below would also match it.
                result = errorFileMalformedUrl;
                LOGGER.error("MalformedURLException error :\n", e);
            } catch (Exception e) {
                result = errorFileIo;
                LOGGER.error("Exception error :\n", e);
            } finally {
                if (uploadConnection != null) {
                    uploadConnection.disconnect();
                }
            }

            // The temporary folder, zip included, is removed whatever the outcome, before the
            // report step runs.
            FileUtils2.deleteTmpFolder(zippedDir);

            if (succeeded) {
                // Success becomes final only when the report step gets a confirmed reply.
                owner.setStep(new StateReportStep(sessionCode, UPLOAD_RESULT_SUCCESS));
            } else {
                int resultCode = toErrorCode(result);
                owner.setErrorCode(resultCode);
                owner.setStep(new StateReportStep(sessionCode, resultCode));
            }
        }

        @Override
        void stop() {
            // Cancels the submitted upload, interrupting it if it is already running; exceptions
            // from cancelling are logged and swallowed.
            if (uploadFuture != null) {
                try {
                    uploadFuture.cancel(true);
                } catch (Exception stop) {
                    LOGGER.warn("stop exception:\n", stop);
                }
            }
        }

        @Override
        int toErrorCode(int result) {
            int errorCode = errorFlag | result;
            switch (result) {
                case errorFileCopy:
                    LOGGER.error("Log[StateUpload] failed, ERR_FILE_COPY, error:{}", Integer.toHexString(errorCode));
                    break;
                case errorFileNoExist:
                    LOGGER.error("Log[StateUpload] failed, ERR_FILE_NOEXIST, error:{}", Integer.toHexString(errorCode));
                    break;
                case errorFileMalformedUrl:
                    LOGGER.error("Log[StateUpload] failed, ERR_FILE_MALFORMEDURL, error:{}", Integer.toHexString(errorCode));
                    break;
                case errorFileIo:
                    LOGGER.error("Log[StateUpload] failed, ERR_FILE_IO, error:{}", Integer.toHexString(errorCode));
                    break;
                default:
                    LOGGER.error("Log[StateUpload] failed, ERR_UNKNOWN, error:{}", Integer.toHexString(errorCode));
                    break;
            }
            return errorCode;
        }
    }

    /**
     * Handed to UploadLogApi.Builder by the request step; it may be null.
     */
    private final UploadLogApi.UploadReason listener;
    private final BraravikClient braravikContext;
    private final File logFile;
    /**
     * The step currently running; setStep replaces it and stop2() cancels its work.
     */
    private UploadStep step;
    private String uploadUrl;
    private UploadState state = UploadState.INIT;
    //==================================================================================================================
    // private
    //==================================================================================================================
    private final boolean zip;
    /**
     * null while no step has failed; start() resets it.
     */
    private Integer errorCode;
    private boolean succeeded;

    private void setErrorCode(Integer errorCode) {
        LOGGER.trace("error:{}", (errorCode == null ? null : Integer.toHexString(errorCode)));
        this.errorCode = errorCode;
    }

    private void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    private void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * Only real changes notify observers; setChanged() is required or notifyObservers() does
     * nothing. Observers get a null argument and read the state through the getters.
     */
    private void setState(UploadState state) {
        if (this.state != state) {
            this.state = state;
            LOGGER.info("LogUploadTask State --> {}", state);
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Runs the new step at once on the calling thread while holding the task's monitor; the lock
     * is reentrant, so setStep calls nested inside step callbacks don't block. Each caller passes
     * a new step, so the identity check only skips re-running the same object.
     */
    private synchronized void setStep(UploadStep sequence) {
        if (this.step != sequence) {
            this.step = sequence;
            LOGGER.info("LogUploadTask sequence --> {}", sequence);
            step.execute(this);
        }
    }

    /**
     * The new observer is updated at once with a null argument, so it sees the current state
     * without waiting for a change.
     */
    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
        o.update(this, null);
    }

    //====================================================================================================================
    // static
    //======================================================================================================================
    private static final int UPLOAD_RESULT_SUCCESS = 1;

    //====================================================================================================================
    // public
    //======================================================================================================================

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getLogFilePath() {
        return logFile.getAbsolutePath();
    }

    /**
     * Whether the log files were uploaded and the success was reported afterwards.
     */
    public boolean isSucceeded() {
        return succeeded;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public UploadState getState() {
        return state;
    }

    /**
     * Refused while STARTING or STARTED; from INIT, STOPPING or STOPPED it clears the previous
     * outcome and starts over with a new request step.
     */
    public synchronized void start() {
        LOGGER.trace("+");
        if (state != UploadState.STARTED && state != UploadState.STARTING) {
            setState(UploadState.STARTING);
            setErrorCode(null);
            setSucceeded(false);
            setStep(new StateRequestStep());
            LOGGER.trace("-");
        } else {
            LOGGER.warn("already in START");
        }
    }

    /**
     * Acts only on a running task: it cancels the current step's work and sets STOPPED at once,
     * without waiting for the cancelled work to finish.
     */
    public synchronized void stop2() {
        LOGGER.trace("+");
        if (state != UploadState.STOPPING &&
                state != UploadState.STOPPED &&
                state != UploadState.INIT) {
            setState(UploadState.STOPPING);
            if (step != null) {
                step.stop();
            }
            setState(UploadState.STOPPED);
            LOGGER.trace("-");
        } else {
            LOGGER.warn("already in STOP or haven't init");
        }
    }


    //==================================================================================================================
    // constructor
    //==================================================================================================================
    private LogUploadTask(Builder builder) {
        // The checks run after the fields are copied, so a missing client or log file rejects the
        // build with IllegalArgumentException.
        if (builder == null) {
            throw new IllegalArgumentException("builder should not null");
        }
        braravikContext = builder.braravikContext;
        logFile = builder.logFile;
        listener = builder.listener;
        zip = builder.zip;

        if (braravikContext == null) {
            throw new IllegalArgumentException("braravik context should not null");
        }

        if (logFile == null) {
            throw new IllegalArgumentException("log file should not null");
        }
    }
}
