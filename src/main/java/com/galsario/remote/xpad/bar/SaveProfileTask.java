/*
 * Persists an edited profile and its thumbnail on the profile store's executor. It then posts back
 * to the UI handler to update the list, switch to the saved profile, close the editor and update
 * the first-edit preferences.
 */
package com.galsario.remote.xpad.bar;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.util.Map;

class SaveProfileTask implements Runnable {
    final ProfileEditCallback callback;
    final boolean             addingProfile;
    final ProfileInfo         profileInfo;
    final ProfileManager      profileManager;
    final ProfileRepository   profileRepository;
    final Bitmap              bitmap;

    SaveProfileTask(ProfileEditCallback callback, boolean addingProfile, ProfileInfo info,
                    ProfileManager profileManager, ProfileRepository profileRepository, Bitmap bitmap) {
        this.callback = callback;
        this.addingProfile = addingProfile;
        this.profileInfo = info;
        this.profileManager = profileManager;
        this.profileRepository = profileRepository;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        boolean            isAddingProfile;
        final Profile      savedProfile;
        // Editing a built-in profile also takes the create path, so a new profile is written from
        // the edited info rather than the built-in one being updated. An empty title falls back to
        // the manager's generated name.
        if (addingProfile || callback.toolbar.currentItem.builtin) {
            isAddingProfile = true;

            if (TextUtils.isEmpty(profileInfo.getTitle())) {
                profileInfo.setTitle(profileManager.getProfileName());
            }

            Map.Entry<String, String> dirs = profileManager.getDirs();
            savedProfile = profileRepository.createProfile(profileInfo, null, dirs.getKey(), dirs.getValue());

            profileRepository.saveThumbnail(bitmap, savedProfile);
        } else {
            isAddingProfile = false;

            savedProfile = profileRepository.saveProfile(profileInfo, callback.toolbar.currentItem);

            profileRepository.saveThumbnail(bitmap, savedProfile);
        }

        // run executes on the store's executor, so every list and view change is posted to the UI
        // handler. isAddingProfile is assigned exactly once in each branch, so the lambda can
        // capture it.
        callback.toolbar.uiHandler.post(() -> {
            // A null result leaves the list and the current profile untouched, but the editor
            // still closes below.
            if (null != savedProfile) {
                if (isAddingProfile) {
                    // A new profile is inserted at position 0, while an updated one only needs the
                    // list refreshed.
                    callback.toolbar.profileAdapter.setItem(savedProfile, 0);
                } else {
                    callback.toolbar.profileAdapter.notifyDataSetChanged();
                }

                ProfileFileSync.preloadFile(savedProfile.fileName);
                callback.toolbar.switchProfile(savedProfile);
            }
            callback.finishEditing();
            // The first committed edit clears the first-edit flag and sets the first-add flag,
            // which toggleBar reads to show the deletion hint once.
            if (callback.toolbar.preferences.getFirstEditCommit(true)) {
                callback.toolbar.preferences.setFirstEditCommit(false);
                callback.toolbar.preferences.setFirstAddProfile(true);
            }
        });
    }
}
