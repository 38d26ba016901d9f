/*
 * Contract for storing, listing, loading and deleting gamepad profiles and their preview bitmaps.
 * Each blocking operation has an Async form that reports through Callback. The executor from
 * getExecutorService lets callers queue their own work in line with these operations.
 */
package com.galsario.remote.xpad.bar;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;

public interface ProfileRepository {
    /**
     * The success value depends on the operation: a Profile, ProfileInfo, Bitmap, list of
     * profiles, or null for saves and deletes of thumbnails and items.
     */
    interface Callback {
        void onSuccess(Object result);
        void onFailure(int errorCode, Object errData);
    }

    Profile saveProfile(ProfileInfo info, Profile profile);

    ProfileInfo loadProfile(Profile profile);

    Bitmap loadThumbnail(Profile item);

    boolean saveThumbnail(Bitmap preview, @Nullable Profile item);

    Profile createProfile(ProfileInfo info, String profileFileName, String profileDir, String previewDir);

    List<Profile> listBuiltin(String assetPath, String cachePath);

    List<Profile> listProfiles(String profilePath, String previewPath);

    void deleteItem(Profile profile);

    ExecutorService getExecutorService();

    void loadProfileAsync(Profile item, Callback callback);

    void listBuiltinAsync(String assetPath, String cachePath, Callback callback);

    void listProfilesAsync(String profilePath, String previewPath, Callback callback);

    void loadThumbnailAsync(Profile item, Callback callback);

    void saveProfileAsync(ProfileInfo info, Profile mItem, Callback callback);

    void saveThumbnailAsync(Bitmap preview, @Nullable Profile item, Callback callback);

    void createProfileAsync(ProfileInfo info, String profileFileName, String profileDir, String previewDir, Callback callback);

    void deleteItemAsync(Profile profile, Callback callback);

    /**
     * Empty implementation, so callers override only the method they need; the adapter's thumbnail
     * load overrides just onSuccess and ignores failures.
     */
    class NoopCallback implements Callback {
        @Override
        public void onSuccess(Object result) {

        }

        @Override
        public void onFailure(int errorCode, Object errData) {

        }
    }
}
