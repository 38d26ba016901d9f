/*
 * Offers an app update with a title, a description and release notes, plus buttons to skip this
 * version, update now, or decide later. newInstance serializes an UpdateInfo into the arguments,
 * onCreate reads it into info, and onCreateDialog creates the binding and downloader before
 * updateViews fills the views; updateArguments can later swap in new info and refresh them. Notes
 * come from a URL fetched off the main thread by UpdateDownloader, else inline HTML, else plain
 * text. onDestroy cancels a pending notes fetch.
 */
package com.galsario.remote.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppResources;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.update.InstallHelper;
import com.galsario.remote.update.UpdateManager;
import com.galsario.remote.utils.StringUtils;

import commonres.R;
import app.ui.binding.NoteBinding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateDialog extends DialogFragment {
    public static final String TAG = "UpdateDialogFragment";
    private final static Logger LOG = LoggerFactory.getLogger("ST-Update");

    private NoteBinding binding;
    private UpdateDownloader downloader;
    private UpdateInfo info;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches do not dismiss, so the dialog closes only through one of
        // its three buttons.
        setCancelable(false);
        readArguments(getArguments());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // updateViews needs both the binding and the downloader, so they are created before it
        // runs.
        binding = NoteBinding.inflate(getLayoutInflater());
        downloader = new UpdateDownloader();
        updateViews();
        return new AlertDialog.Builder(getActivity(), R.style.alert_dialog_theme)
                .setView(binding.getRoot())
                .setNegativeButton(AppResources.StringIds.update_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getContext is null once the fragment is detached, in which case the
                        // click does nothing.
                        if (getContext() == null) {
                            return;
                        }
                        final AppPreferences appPrefs = ((RemoteApp) (getContext().getApplicationContext())).getAppPrefs();
                        // Records the offered version as skipped in the app preferences.
                        appPrefs.setUpdateSkipVersion(info.version);
                    }
                })
                .setPositiveButton(AppResources.StringIds.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getContext() == null) {
                            return;
                        }

                        final AppPreferences appPrefs = ((RemoteApp) (getContext().getApplicationContext())).getAppPrefs();
                        final UpdateManager manager = ((RemoteApp) (getContext().getApplicationContext())).getUpdateManager();
                        // In-app download needs both the preference enabled and the
                        // install-packages permission; otherwise the Play Store is opened if
                        // installed, and failing that the update URL goes to a browser.
                        if ((appPrefs.getPrefs().getBoolean(getString(AppResources.StringIds.pref_key_in_app_update), false)) && InstallHelper.hasPermission(getContext(), Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                            manager.download();
                        } else if (InstallHelper.isPlayStoreInstalled(getContext())) {
                            InstallHelper.openPlayStore(getContext());
                        } else {
                            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
                            // NO_HISTORY keeps the launched activity out of the back stack once
                            // the user leaves it.
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            try {
                                getContext().startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                LOG.warn("Exception:\n", e);
                                // With no activity to handle the URL, the in-app download is used
                                // instead.
                                manager.download();
                            }
                        }
                    }
                })
                .setNeutralButton(AppResources.StringIds.update_later, null)
                .create();
    }

    /**
     * A null Bundle leaves info unchanged; otherwise info becomes whatever is stored under the
     * UpdateInfo key, which can be null.
     */
    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        info = UpdateInfo.fromBundle(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreateDialog never ran; otherwise a notes fetch still in progress is
        // cancelled.
        if (downloader != null) {
            downloader.cancel();
        }
    }

    @androidx.annotation.UiThread
    private void updateViews() {
        // Before onCreateDialog there are no views; the views are filled once the dialog is
        // created.
        if (binding == null) {
            return;
        } else {
            binding.title.setText(String.format(getString(AppResources.StringIds.update_title), getString(AppResources.StringIds.app_name)));
        }

        // The template receives the app name, a literal string and the offered version, in that
        // order.
        binding.desc.setText(String.format(getString(AppResources.StringIds.update_description), getString(AppResources.StringIds.app_name), "3.8.0.25", info.version));

        // JavaScript is enabled for the notes HTML, and the software layer type draws the WebView
        // without hardware acceleration.
        binding.noteWebview.getSettings().setJavaScriptEnabled(true);
        binding.noteWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        binding.noteWebview.setBackgroundColor(Color.parseColor("#F7F7F7"));

        // Prefer the remote notes page, then inline HTML, then plain text
        if (!StringUtils.isEmpty(info.notesUrl)) {
            binding.noteTxt.setVisibility(View.GONE);
            binding.noteWebview.setVisibility(View.VISIBLE);
            // Loads asynchronously; the WebView stays visible meanwhile and is hidden later if the
            // fetch returns nothing.
            downloader.downloadInto(info.notesUrl, binding.noteWebview);
        } else if (!StringUtils.isEmpty(info.notesHtml)) {
            binding.noteTxt.setVisibility(View.GONE);
            binding.noteWebview.setVisibility(View.VISIBLE);
            binding.noteWebview.loadDataWithBaseURL(null, info.notesHtml, "text/html", "utf-8", null);
        } else if (!StringUtils.isEmpty(info.notes)) {
            binding.noteWebview.setVisibility(View.GONE);
            binding.noteTxt.setVisibility(View.VISIBLE);
            binding.noteTxt.setText(info.notes);
        } else {
            // With no notes of any kind, both note views are hidden.
            binding.noteTxt.setVisibility(View.GONE);
            binding.noteWebview.setVisibility(View.GONE);
        }
    }

    public static DialogFragment newInstance(@NonNull UpdateInfo info) {
        final DialogFragment f = new UpdateDialog();
        final Bundle arg = new Bundle();
        // Stored under the key that readArguments reads back.
        info.addTo(arg);
        f.setArguments(arg);
        return f;
    }

    public void updateArguments(Bundle bundle) {
        if (bundle != null) {
            readArguments(bundle);
            // Views are refreshed only when the Bundle yielded a non-null UpdateInfo.
            if (info != null) {
                updateViews();
            }
        }
    }

    /**
     * A single-thread executor runs fetches one at a time in submission order, and results are
     * posted to the main looper; task holds only the latest submission, so cancel reaches only
     * that one.
     */
    public static class UpdateDownloader {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private Future<?> task;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Returns the whole body with line breaks removed, since readLine drops them: lines "<p>a"
         * and "b</p>" become "<p>ab</p>". On an IOException it returns whatever was read before
         * it, possibly an empty string.
         */
        private String download(String urlString) {
            StringBuilder downloadedHtml = new StringBuilder();
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Connect and read each time out after 10000 ms, that is 10 seconds.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                String line;
                while ((line = reader.readLine()) != null) {
                    downloadedHtml.append(line);
                }
            } catch (IOException e) {
                LOG.error("downloadHtml exception:\n", e);
            } finally {
                // Reader and connection are released in finally, so they are closed on both
                // success and failure.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        LOG.error("downloadHtml exception:\n", e);
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return downloadedHtml.toString();
        }

        public void cancel() {
            // Requests interruption only while the task is still running; a finished task is left
            // alone.
            if (task != null && !task.isDone()) {
                task.cancel(true);
            }
        }

        public Future<?> downloadInto(String urlString, WebView view) {
            task = executor.submit(() -> {
                String html = download(urlString);
                // The WebView is touched only on the main thread, so the result is posted through
                // mainHandler.
                mainHandler.post(() -> {
                    if (!StringUtils.isEmpty(html)) {
                        view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    } else {
                        // An empty result, including a failed fetch, hides the WebView instead of
                        // showing a blank page.
                        view.setVisibility(View.GONE);
                    }
                });
            });
            return task;
        }
    }

    /**
     * Immutable once built and Serializable, so a whole update offer fits in one Bundle entry
     * keyed by this class's canonical name.
     */
    public static class UpdateInfo implements Serializable {
        private final String description;
        private final String notes;
        private final String notesHtml;
        private final String notesUrl;
        private final String url;
        private final String version;

        public static class UpdateInfoBuilder {
            private String description;
            private String notes;
            private String notesHtml;
            private String notesUrl;
            private String url;
            private String version;

            public UpdateInfo build() {
                return new UpdateInfo(this);
            }

            public UpdateInfoBuilder setDescription(String description) {
                this.description = description;
                return this;
            }

            public UpdateInfoBuilder setNotesHtml(String notesHtml) {
                this.notesHtml = notesHtml;
                return this;
            }

            public UpdateInfoBuilder setNotes(String notes) {
                this.notes = notes;
                return this;
            }

            public UpdateInfoBuilder setNotesUrl(String notesUrl) {
                this.notesUrl = notesUrl;
                return this;
            }

            public UpdateInfoBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public UpdateInfoBuilder setVersion(String version) {
                this.version = version;
                return this;
            }
        }

        private UpdateInfo(UpdateInfoBuilder builder) {
            this.description = builder.description;
            this.notes = builder.notes;
            this.notesHtml = builder.notesHtml;
            this.notesUrl = builder.notesUrl;
            this.url = builder.url;
            this.version = builder.version;
        }

        public static UpdateInfo fromBundle(@NonNull Bundle bundle) {
            // Returns null when the Bundle holds no entry under that key.
            return (UpdateInfo) bundle.getSerializable(UpdateInfo.class.getCanonicalName());
        }

        public void addTo(@NonNull Bundle bundle) {
            bundle.putSerializable(UpdateInfo.class.getCanonicalName(), this);
        }
    }
}
