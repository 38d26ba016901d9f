/*
 * Holds security settings: two save flags, an anti-capture flag and two session-recording storage
 * settings. The storage settings come in a normal and an sos variant, each held in the nested
 * RecordingStorage type. Setters return this for chaining, and copyFrom overwrites all five
 * fields. equals and hashCode cover the same five, comparing the storage settings through
 * RecordingStorage's own equals.
 */
package com.galsario.remote.service.policy;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SecurityControl implements Cloneable {

    /**
     * Storage path and size limit for one recording setting. Both are nullable, and equality and
     * hashing use both fields. In the enclosing class a null reference means no storage object was
     * supplied at all.
     */
    public static class RecordingStorage implements Cloneable {
        @SerializedName("storage_path")
        public String storagePath;

        /**
         * Boxed, so an absent value stays null rather than becoming 0.
         */
        @SerializedName("max_size_mb")
        public Integer maxSizeMb;

        public RecordingStorage setMaxSizeMb(Integer maxSizeMb) {
            this.maxSizeMb = maxSizeMb;
            return this;
        }

        public RecordingStorage setStoragePath(String storagePath) {
            this.storagePath = storagePath;
            return this;
        }

        @NonNull
        @Override
        protected Object clone() throws CloneNotSupportedException {
            // Copies the two references; both are immutable types, so the copy changes
            // independently of the original.
            return super.clone();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (null == o || getClass() != o.getClass()) return false;
            RecordingStorage that = (RecordingStorage) o;
            return nullSafeEquals(storagePath, that.storagePath) &&
                    nullSafeEquals(maxSizeMb, that.maxSizeMb);
        }

        @Override
        public int hashCode() {
            return deepHashCodeOf(storagePath, maxSizeMb);
        }
    }

    @SerializedName("save_credential")
    public Boolean saveCredential;

    @SerializedName("save_security_code")
    public Boolean saveSecurityCode;

    @SerializedName("force_session_recording")
    public RecordingStorage forceSessionRecording;

    @SerializedName("sos_force_session_recording")
    public RecordingStorage sosForceSessionRecording;

    @SerializedName("anti_screen_capture")
    public Boolean antiScreenCapture;

    /**
     * The Boolean fields are overwritten with the source's values, nulls included. The two
     * RecordingStorage fields take the source's objects by reference. After the copy, both
     * SecurityControl instances share them, and a setter called on one storage object shows in
     * both.
     */
    public void copyFrom(@Nullable SecurityControl another) {
        if (null == another) return;
        saveCredential = another.saveCredential;
        saveSecurityCode = another.saveSecurityCode;
        antiScreenCapture = another.antiScreenCapture;
        forceSessionRecording = another.forceSessionRecording;
        sosForceSessionRecording = another.sosForceSessionRecording;
    }

    public SecurityControl setAntiScreenCapture(Boolean antiScreenCapture) {
        this.antiScreenCapture = antiScreenCapture;
        return this;
    }

    public SecurityControl setSaveCredential(Boolean saveCredential) {
        this.saveCredential = saveCredential;
        return this;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone shares its RecordingStorage objects with the original, so a setter on either
        // storage object shows through both.
        return super.clone();
    }

    public SecurityControl setSaveSecurityCode(Boolean saveSecurityCode) {
        this.saveSecurityCode = saveSecurityCode;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        SecurityControl that = (SecurityControl) o;
        return nullSafeEquals(saveCredential, that.saveCredential) &&
                nullSafeEquals(saveSecurityCode, that.saveSecurityCode) &&
                nullSafeEquals(forceSessionRecording, that.forceSessionRecording) &&
                nullSafeEquals(sosForceSessionRecording, that.sosForceSessionRecording) &&
                nullSafeEquals(antiScreenCapture, that.antiScreenCapture);
    }

    /**
     * Stores the given object as is, without copying it; null is accepted.
     */
    public SecurityControl setForceSessionRecording(RecordingStorage forceSessionRecording) {
        this.forceSessionRecording = forceSessionRecording;
        return this;
    }

    public SecurityControl setSosForceSessionRecording(RecordingStorage sosForceSessionRecording) {
        this.sosForceSessionRecording = sosForceSessionRecording;
        return this;
    }

    @Override
    public int hashCode() {
        return deepHashCodeOf(saveCredential,
                saveSecurityCode,
                forceSessionRecording,
                sosForceSessionRecording,
                antiScreenCapture);
    }
}
