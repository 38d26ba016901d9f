/*
 * Builds the session recording options once and caches them for every later call. A device policy
 * that forces recording overrides the stored preferences: auto start is forced on and the policy's
 * size and folder win. Without such a policy, auto start, size limit and folder come from the
 * preference store. The folder is placed under the public DCIM directory, and policy or preference
 * changes made after the first get are not seen.
 */
package com.galsario.remote.video.recorder;

import android.os.Environment;
import android.text.TextUtils;

import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.service.PolicyController;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.service.policy.SecurityControl;

public class DefaultOptionProvider implements SessionRecOption.OptionProvider {
    private final boolean isPrimary;
    private final PreferenceStore prefs;

    private SessionRecOption cachedOption;

    public DefaultOptionProvider(boolean isPrimary, PreferenceStore prefs) throws IllegalArgumentException {
        this.isPrimary = isPrimary;
        this.prefs = prefs;
        // The check runs after the assignment but before any use of prefs, so a null store never
        // produces a provider.
        if (prefs == null) {
            throw new IllegalArgumentException("IllegalArgument, userPrefs should not null");
        }
    }

    @Override
    public SessionRecOption get() {
        // The first built option is returned for this provider's lifetime.
        if (cachedOption != null) {
            return cachedOption;
        }

        boolean managed = false;
        String publicFolder;
        int limitSizeMb;
        boolean autoStart;

        final PolicyController controller = PolicyManager.getInstance();
        final boolean isPrimary = this.isPrimary;
        final DevicePolicy devicePolicy = controller.getPolicy();
        // Primary uses the SOS forced-recording policy, others the regular one. Null (or no policy
        // yet) means no policy forces recording.
        SecurityControl.RecordingStorage sessionRecording = devicePolicy == null ? null
                : isPrimary ? devicePolicy.getSosForceSessionRecording() : devicePolicy.getForceSessionRecording();

        // Preference keys (primary / other): 2/1 storage folder, 4/3 size limit in MB, 6/5 auto start
        if (sessionRecording != null && sessionRecording.storagePath != null
                && sessionRecording.storagePath.length() == 0) {
            // A policy with an empty storage path writes "RemoteRecordings" as the folder
            // preference, so the read just below picks it up as folderName.
            prefs.set(isPrimary ? 2 : 1, "RemoteRecordings");
        }

        final String folderName = isPrimary ? (String) prefs.getValue(2, "")
                : (String) prefs.getValue(1, "");
        if (sessionRecording != null) {
            managed = true;
            // A missing policy size becomes 0, which StorageCheckTask treats as no trimming.
            limitSizeMb = sessionRecording.maxSizeMb != null ? sessionRecording.maxSizeMb : 0;
            autoStart = true;
            // A non-empty policy path wins; otherwise the preference folder, possibly the
            // "RemoteRecordings" just written, is used.
            publicFolder = !TextUtils.isEmpty(sessionRecording.storagePath) ? sessionRecording.storagePath : folderName;
        } else {
            autoStart = isPrimary ? (Boolean) prefs.getValue(6, Boolean.FALSE) :
                    (Boolean) prefs.getValue(5, Boolean.FALSE);
            limitSizeMb = isPrimary ? (Integer) prefs.getValue(4, 0) :
                    (Integer) prefs.getValue(3, 0);
            publicFolder = folderName;

        }

        // For folder "RemoteRecordings" the relative path is "DCIM/RemoteRecordings", and the
        // absolute path is the external public DCIM directory plus "/RemoteRecordings".
        String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + publicFolder;
        String relativePath = Environment.DIRECTORY_DCIM + "/" + publicFolder;

        // The size is converted from MB to bytes: 500 MB gives 500 * 1024 * 1024 = 524,288,000.
        cachedOption = new SessionRecOption.Builder()
                .setAutoStart(autoStart)
                .setLimitSize(limitSizeMb * 1024 * 1024L)
                .setStoragePath(absolutePath)
                .setRelativePath(relativePath)
                .setManaged(managed)
                .build();

        return cachedOption;
    }
}
