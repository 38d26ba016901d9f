/*
 * Lets the user upload the app's log folder to a server, email it as an attachment, open the
 * newest log file, and see or copy the id returned by the last upload. onCreate picks the
 * identity, either a fixed anonymous account or the logged-in session account, and builds the
 * per-account log-id storage and an activity-scoped SendLogViewModel. onCreateView and
 * onActivityCreated then build the views and subscribe this fragment to the view model's upload
 * results. Those results arrive in onChanged, which toggles views, saves the log id and
 * unregisters finished tasks from the app's registry. The email path runs separately through a
 * FeedbackViewModel whose attachment result opens an email draft.
 */
package com.galsario.remote.preference;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.braravik.api.UploadLogApi;
import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.AppResources;
import com.galsario.remote.EmailHelper;
import com.galsario.remote.LogFolderProvider;
import com.galsario.remote.Resource;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.preference.sendlog.SendLogArgument;
import com.galsario.remote.preference.sendlog.SendLogResult;
import com.galsario.remote.utils.log.LogTaskRegistry;
import com.galsario.remote.utils.log.LogUploadTask;

import app.ui.binding.DebugLogUploadBinding;

import feedback.FeedbackViewModel;
import feedback.FeedbackViewModelFactory;

import uploadlog.SendLogViewModel;
import uploadlog.SendLogViewModelFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentSendLog extends Fragment implements Observer<Resource<SendLogResult>> {
    /**
     * Boolean argument; when true, onCreate uses the fixed anonymous identity instead of the
     * logged-in account.
     */
    public static final String ARGUMENT_KEY_ANONYMOUS_UPLOAD =  "ARGUMENT_KEY_ANONYMOUS_UPLOAD";
    private static final String ANONYMOUS_EMAIL = "anonymous@vendor.example";
    private static final String ANONYMOUS_DEVICE_NAME = "MVeciveddeviceVM";

    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Stays null when onCreate sends the user back to login; onCreateView and onActivityCreated
     * check it to skip building the page.
     */
    private SendLogViewModel viewModel;
    /**
     * Account id, or the anonymous email; passed as the upload username and used as the key when
     * unregistering log tasks.
     */
    private String account;
    /**
     * Holds the account's server host, or the anonymous device name, and is passed into the
     * upload's password slot.
     */
    private String deviceName;
    /**
     * Holds the account's server address and goes to withAddress; it stays null for anonymous
     * uploads.
     */
    private String token;
    private DebugLogUploadBinding binding;
    /**
     * Created when the email button is clicked, separate from viewModel, and used only for the
     * email attachment.
     */
    private FeedbackViewModel sendLogViewModel;

    /**
     * Persists the id of the last successful upload so it can be shown again when the page
     * reopens.
     */
    public interface LogIdStorage {
        void saveLogId(String logId);
        String read();
    }
    private LogIdStorage logIdStorage;

    /**
     * The app's registry of pending log upload tasks; a task is unregistered once its upload
     * succeeds or fails with code 1.
     */
    private LogTaskRegistry logFiles;

    /**
     * Reacts to the attachment preparation started by startUpload; the status decides whether the
     * email button is usable and whether its progress view shows.
     */
    private final Observer<com.galsario.remote.mail.Resource<String>> attachmentObserver = new Observer<com.galsario.remote.mail.Resource<String>>() {
        @Override
        public void onChanged(com.galsario.remote.mail.Resource<String> attachmentRes) {
            // LOADING locks the email button and shows the progress view; every status other than
            // LOADING and SUCCESS simply unlocks it again.
            switch (attachmentRes.status) {
                case LOADING:
                    binding.sendDebugLogEmail.setClickable(false);
                    binding.sendDebugLogEmail.setEnabled(false);
                    binding.email.setVisibility(View.VISIBLE);
                    return;
                case SUCCESS:
                    binding.sendDebugLogEmail.setClickable(true);
                    binding.sendDebugLogEmail.setEnabled(true);
                    binding.email.setVisibility(View.GONE);

                    // The subject carries the current time in a fixed US-locale pattern, so its
                    // digits do not depend on the device language.
                    Locale locale = Locale.getDefault();
                    final String subject = getString(AppResources.StringIds.sendLogEmailSubject,
                            new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date()));

                    // The body fills the format string with the app name, version values, device
                    // details and locale, in the order the string resource expects.
                    final String body = getString(
                            AppResources.StringIds.sendLogEmailBody,
                            getString(AppResources.StringIds.appName),
                            "3.8.0.25",
                            30800250,
                            Build.MANUFACTURER,
                            Build.MODEL,
                            Build.VERSION.RELEASE,
                            Build.PRODUCT,
                            Build.DEVICE,
                            Build.HARDWARE,
                            locale.getLanguage(),
                            locale.getCountry()
                    );
                    // An empty attachment path sends the email without a file.
                    EmailHelper.sendEmail(getActivity(),
                            body,
                            false,
                            subject,
                            TextUtils.isEmpty(attachmentRes.data) ? null : new File(attachmentRes.data));
                    return;
                default:
                    binding.sendDebugLogEmail.setClickable(true);
                    binding.sendDebugLogEmail.setEnabled(true);
                    binding.email.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stores the id in the per-account preferences built in onCreate; read returns an empty string
     * when nothing was saved, which initViews treats as no earlier upload.
     */
    private class PrefLogIdStorage implements LogIdStorage {
        private static final String KEY_LOG_ID = "SP_KEY_UPLOAD_LOG_ID";
        private final SharedPreferences prefs;

        public PrefLogIdStorage(SharedPreferences pref) {
            this.prefs = pref;
        }

        @Override
        public void saveLogId(String id) {
            // apply writes in the background, so saving does not block the UI thread.
            this.prefs.edit().putString(KEY_LOG_ID, id).apply();
        }

        @Override
        public String read() {
            return this.prefs.getString(KEY_LOG_ID, "");
        }
    }

    /**
     * Prepares the email attachment from the log folder; the email itself is sent by
     * attachmentObserver once the result reaches SUCCESS, and later clicks get the same
     * FeedbackViewModel back from the provider.
     */
    private void startUpload() {
        logger.trace("");
        sendLogViewModel = new ViewModelProvider(FragmentSendLog.this, new FeedbackViewModelFactory())
                .get(FeedbackViewModel.class);
        sendLogViewModel.attachmentResult.observe(FragmentSendLog.this, attachmentObserver);
        // The cast expects the application object to implement LogFolderProvider.
        sendLogViewModel.loadAttachment(((LogFolderProvider) requireContext().getApplicationContext()).getLogDirectory());
    }

    private void handleUploadError(Resource<SendLogResult> resource) {
        String errorMsg = resource.message;
        // A non-null message is only logged, leaving the error view with whatever text it already
        // had.
        if (errorMsg != null) {
            logger.error("unexpected error:{}", errorMsg);
            return;
        }

        // The switch reads the code field while the number shown comes from getCode(); getCode()
        // returning 255 shows "0xff", and a null clears the text.
        switch (resource.data.code) {
            case 1: {
                LogUploadTask task = resource.data.getTask();
                logFiles.unregister(account, task);
                Integer fuError = resource.data.getCode();
                if (fuError != null) {
                    binding.uploadError.setText(getString(
                            AppResources.StringIds.uploadErrorCode,
                            "0x" + Integer.toHexString(fuError)));
                } else {
                    binding.uploadError.setText("");
                }
                break;
            }
            // Code 100 shows a fixed label in place of a number and leaves the task registered.
            case 100:
                binding.uploadError.setText(getString(AppResources.StringIds.uploadErrorCode, "glu"));
                break;
            default:
                break;
        }
    }

    private void initViews() {
        final String lastLogId = logIdStorage.read();
        // An id from an earlier upload shows the success area right away.
        if (!TextUtils.isEmpty(lastLogId)) {
            binding.uploadSuccessLayout.setVisibility(View.VISIBLE);
            binding.successId.setText(lastLogId);
        }
        // Adds underlining to the existing paint flags without clearing the others.
        binding.openLog.setPaintFlags(binding.openLog.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        binding.sendDebugLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RemoteApp app = (RemoteApp) requireContext().getApplicationContext();
                final File logDir = app.getLogDirectory();
                // Without a log folder the click does nothing beyond a warning.
                if (null == logDir) {
                    logger.warn("log folder is null");
                    return;
                }

                // The username, password and address slots receive the account id, server host and
                // server address kept from onCreate; the outcome comes back through onChanged.
                final SendLogArgument arg = new SendLogArgument.Builder(UploadLogApi.UploadReason.UPLOAD_RESON_USER)
                        .withLookupVersion("3.8.0.0")
                        .withLogFolder(logDir)
                        .withUsername(account)
                        .withPassword(deviceName)
                        .withAddress(token)
                        .build();
                viewModel.upload(arg);
            }
        });
        binding.sendDebugLogEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });
        binding.openLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLatestLog();
            }
        });
        binding.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies whatever the success id view currently shows, including an id
                    // restored from storage.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("LogId", binding.successId.getText()));
                    Toast.makeText(requireContext(), AppResources.StringIds.logIdCopied, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    logger.error("copy log id error!", e);
                }
            }
        });
    }

    private void openLatestLog() {
        logger.trace("");

        final RemoteApp app = (RemoteApp) requireContext().getApplicationContext();
        final File logDir = app.getLogDirectory();
        if (logDir == null) {
            return;
        }

        // Only regular files directly in the folder count; subfolders are skipped, and an empty or
        // unreadable folder ends the method without feedback.
        List<File> filesList = new ArrayList<>();
        File[] files = logDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isDirectory()) {
                    filesList.add(f);
                }
            }
        }

        if (filesList.isEmpty()) {
            return;
        }

        files = filesList.toArray(new File[0]);
        // Newest file first
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public boolean equals(Object obj) {
                return false;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public int compare(File f1, File f2) {
                // The larger lastModified sorts first: a file at 2000 ms against one at 1000 ms
                // gives a diff of 1000 and returns -1, so files[0] ends up the newest.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0) {
                    return -1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        Intent intent = new Intent();
        File file = files[0];
        String fileName = file.getName();
        // The extension is the text after the last dot, e.g. "app.log" gives "log"; a name with no
        // dot gives -1 + 1 = 0, so the whole name is used and the MIME type may come back null.
        int extPosition = fileName.lastIndexOf(".");
        String extension = fileName.substring(extPosition + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        // From API 24 a file URI cannot be handed to other apps, so a content URI from the
        // FileProvider is used; its authority must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(),
                    getActivity().getApplicationInfo().packageName + ".provider",
                    file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType);
        // Gives the receiving viewer read access to the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(),  getString(AppResources.StringIds.noViewerForLog), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onActivityCreated(savedInstanceState);

        // The cast expects an AppCompatActivity host that has a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(AppResources.StringIds.sendLogTitle);

        // When onCreate bailed out no view was built, so getViewLifecycleOwner would throw; the
        // subscription is skipped instead.
        if (viewModel == null) {
            return;
        }

        // Tied to the view's lifecycle, so onChanged only runs while the view and its binding
        // exist.
        viewModel.logLiveData.observe(getViewLifecycleOwner(), this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        AccountItem account = null;
        RemoteApp app = (RemoteApp) requireContext().getApplicationContext();

        // Anonymous mode builds a placeholder AccountItem so UserPrefs and the view model factory
        // still receive an account; token stays null.
        if (getArguments() != null &&
                getArguments().getBoolean(ARGUMENT_KEY_ANONYMOUS_UPLOAD)) {
            account = new AccountItem.Builder()
                    .withHostAndCode(ANONYMOUS_DEVICE_NAME, null)
                    .withAccountId(ANONYMOUS_EMAIL)
                    .withEnterprise(false)
                    .build();

            this.account = ANONYMOUS_EMAIL;
            this.deviceName = ANONYMOUS_DEVICE_NAME;
        } else {
            account = app.getLoginSession().getAccount();
            // With no session account the login screen is restarted, the activity closed, and the
            // method returns before viewModel is set, which the later callbacks check.
            if (account == null) {
                logger.warn("error state, need re-login!");
                ((RemoteApp) getActivity().getApplicationContext()).startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
                getActivity().finish();

                return;
            }

            this.account = account.accountId;
            this.deviceName = account.serverHost;
            this.token = account.serverAddress;
        }

        // The preferences are per account, so each account keeps its own last log id.
        SharedPreferences requestStateSP = new UserPrefs(requireContext(), account).getSharedPreferences();
        logIdStorage = new PrefLogIdStorage(requestStateSP);

        logFiles = app.getLogHolder();


        // Scoped to the activity rather than the fragment, so an upload in progress and its last
        // result outlive this fragment being recreated within the same activity.
        viewModel = new ViewModelProvider(
                getActivity(),
                new SendLogViewModelFactory(
                        requireContext(),
                        app.getFqdnLookup(),
                        account.accountId,
                        logIdStorage))
                .get(SendLogViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");
        // No view is built when onCreate closed the page early.
        if (viewModel == null) {
            return null;
        }
        binding = DebugLogUploadBinding.inflate(inflater, container, false);
        // initViews needs binding and logIdStorage, and both are ready at this point.
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onChanged(Resource<SendLogResult> resource) {
        // A null value is ignored.
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case LOADING:
                binding.uploadProgressBar.setVisibility(View.VISIBLE);
                binding.uploading.setVisibility(View.VISIBLE);
                binding.uploadError.setVisibility(View.GONE);
                binding.uploadSuccessLayout.setVisibility(View.GONE);
                binding.sendDebugLog.setEnabled(false);
                return;
            case SUCCESS:
                binding.uploadProgressBar.setVisibility(View.GONE);
                binding.uploading.setVisibility(View.GONE);
                binding.uploadError.setVisibility(View.GONE);
                binding.uploadSuccessLayout.setVisibility(View.VISIBLE);
                binding.sendDebugLog.setEnabled(true);

                // The returned id is saved, shown in place, and its finished task dropped from the
                // registry under the current account.
                String logId = resource.data.getLogId();
                LogUploadTask task = resource.data.getTask();
                logIdStorage.saveLogId(logId);
                binding.successId.setText(logId);
                logFiles.unregister(account, task);
                return;
            case ERROR:
                binding.uploadProgressBar.setVisibility(View.GONE);
                binding.uploading.setVisibility(View.GONE);
                binding.uploadError.setVisibility(View.VISIBLE);
                binding.uploadSuccessLayout.setVisibility(View.GONE);
                binding.sendDebugLog.setEnabled(true);
                // The error views are shown first; handleUploadError then fills in or keeps the
                // message text.
                handleUploadError(resource);

                return;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
    }

}
