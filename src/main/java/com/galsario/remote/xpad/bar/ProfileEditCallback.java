/*
 * Bridges the profile editor back to the toolbar. save hands the edit to a SaveProfileTask on the
 * profile store's executor. delete and cancel, and the save task once it is done, all end in
 * finishEditing, which hides the profile panel, shows the key panel, sends message 504 with arg1 0
 * and shows the widget overlay again. onShown hides that overlay while the editor is open.
 */
package com.galsario.remote.xpad.bar;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import com.galsario.remote.xpad.editor.XpadEditor;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

class ProfileEditCallback implements XpadEditor.EditorCallback {
    final ToolbarController toolbar;

    ProfileEditCallback(ToolbarController toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void save(ProfileInfo info, boolean addingProfile, Bitmap bitmap) {
        ProfileManager profileManager = toolbar.profileManager;
        ProfileRepository profileRepository = profileManager.getProfileStore();
        profileManager.getProfileStore().getExecutorService().execute(new SaveProfileTask(this, addingProfile, info, profileManager, profileRepository, bitmap));
    }

    final void finishEditing() {
        toolbar.setBarVisible(View.GONE, true);
        toolbar.setListVisible(View.VISIBLE, true);

        Message msg = toolbar.uiHandler.obtainMessage(504);
        msg.arg1 = 0;
        toolbar.uiHandler.sendMessage(msg);

        toolbar.overlayController.show();
    }

    @Override
    public void onShown() {
        toolbar.overlayController.hide();
    }

    @Override
    public void delete() {
        // A built-in current item is never passed to the adapter here; deleting it just closes the
        // editor, as cancel does.
        if (toolbar.currentItem.builtin) {
            cancel();
        } else {
            toolbar.profileAdapter.setSelectedProfile(toolbar.currentItem);
            toolbar.binding.aLayout.firstPart.listView.setSelection(0);
            finishEditing();
        }
    }

    @Override
    public void cancel() {
        finishEditing();
    }
}
