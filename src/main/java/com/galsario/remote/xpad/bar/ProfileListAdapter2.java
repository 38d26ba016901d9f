/*
 * Backs a list view of gamepad profiles, filling it from a background load and marking one profile
 * as selected. The constructor queues a task on the repository's serial executor. That task lists
 * built-in and user profiles, parses each one's info, and sends every parsed profile, then a done
 * signal, as messages to a Handler on the thread that built the adapter. On the done signal, the
 * last used profile for this mode, saved in SharedPreferences, becomes the selection, or the
 * mode's default if none was saved, and the SelectionListener is told. getView fills each row and
 * fetches missing thumbnails through the repository, posting them back through the same Handler.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import resources.AppResourceIds;
import app.ui.binding2.ProfileItemBinding;

import com.galsario.remote.session.channel.CmdChannel;
import com.galsario.remote.utils.PreferenceUtils;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileListAdapter2 extends BaseAdapter implements ProfileListAdapter {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    /**
     * Future of the constructor's load task, kept so cancelLoad can interrupt it.
     */
    private final Future<?> loadTask;

    /**
     * Rows in display order; the initial load adds built-in profiles before user ones.
     */
    private final ArrayList<Profile> items = new ArrayList<Profile>();
    private final Context context;
    private final ProfilePrefs prefStore;

    private Profile selectedItem;

    private static final int MSG_ITEM_LOADED = 1;

    private static final int MSG_LOAD_DONE = 2;

    /**
     * The default Handler constructor binds to the creating thread's Looper, so the adapter must
     * be built on a thread that has one, normally the main thread.
     */
    private final Handler handler = new ProfileHandler(this);
    private final ProfileRepository profileSource;
    /**
     * Mode 3 selects the Mac preference key; any other value selects the Windows key.
     */
    private final int mode;

    private boolean editMode;

    private final LayoutInflater inflater;
    private final CmdChannel channel;
    private SelectionListener selectionListener;

    public ProfileListAdapter2(Context context,
                               final ProfileManager profileManager,
                               int mode,
                               CmdChannel channel) {
        this.context = context;
        this.profileSource = profileManager.getProfileStore();
        this.mode = mode;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        prefStore = new ProfilePrefs(PreferenceUtils.getPreferences(context));

        // The second argument of submit is only the value the Future returns on completion.
        loadTask = profileSource.getExecutorService().submit(() -> {
            int mode1 = ProfileListAdapter2.this.mode;
            Map.Entry<String, String> defaultDirs =
                    profileManager.getDefaultDirs(mode1);
            Map.Entry<String, String> dirs = profileManager.getDirs();

            List<Profile> items1 = ProfileListAdapter2.this.profileSource.
                    listProfiles(dirs.getKey(), dirs.getValue());

            List<Profile> items = profileSource.
                    listBuiltin(defaultDirs.getKey(), defaultDirs.getValue());

            // Built-in profiles are added first, so they come before user profiles in the list.
            List<Profile> all = new ArrayList<>();
            if (items != null) {
                all.addAll(items);
                // This cast relies on listBuiltin returning an ArrayList, as FileProfileRepository
                // does.
                ProfileManager.cachedProfiles = (ArrayList<Profile>) items;
            }
            if (items1 != null) {
                all.addAll(items1);
            }

            for (Profile item : all) {
                if (item != null) {
                    ProfileInfo res = item.getProfileInfo();

                    if (res == null) {
                        // 載入內容
                        res = ProfileListAdapter2.this.profileSource.loadProfile(item);
                    }

                    // Profiles whose info could not be parsed are never sent, so they never appear
                    // in the list.
                    if (res != null) {
                        Message msg = handler.obtainMessage(MSG_ITEM_LOADED);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Item", item);
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }
                }
            }

            // This is sent after every item message, and the Handler processes messages in order,
            // so the selection step sees the full list.
            handler.obtainMessage(MSG_LOAD_DONE
            ).sendToTarget();

        }, "XpadLoadProfile");

        this.channel = channel;
    }

    /**
     * Linear search by isSameProfile; returns -1 for a null argument or when nothing matches.
     */
    public int indexOf(Profile toFind) {
        int retIndex = -1;

        if (toFind == null) {
            return retIndex;
        }

        int count = items.size();
        for (int index = 0; index < count; ++index) {
            Profile ln = items.get(index);
            if (ln.isSameProfile(toFind)) {
                retIndex = index;
                break;
            }
        }

        return retIndex;
    }

    private Profile findItem(Profile toFind) {
        for (Profile ln : items) {
            if (ln.isSameProfile(toFind)) {
                return ln;
            }
        }
        return null;
    }

    private void onItemMessage(Message msg) {
        switch (msg.what) {
            case MSG_ITEM_LOADED:

                Profile item = (Profile) msg.getData().getSerializable("Item");
                Profile itemCurrent = findItem(item);
                // Skips profiles already shown, so a repeated message does not add a duplicate
                // row.
                if (itemCurrent == null) {
                    items.add(item);
                    notifyDataSetChanged();
                }

                break;

            case MSG_LOAD_DONE:
                // 一次性將上次使用的 Profile 選取出來
                String selectedFile = prefStore.getProfileId(3 == mode, null);
                String defaultProfile = ProfileManager.getDefaultProfileFile(mode);
                Profile selectedCurrent = null;
                Profile selectedDefault = null;

                // If several rows share a file name, the last one wins. The saved choice beats the
                // default: with saved b.xml and default a.xml both present, b.xml is selected. A
                // null saved id matches no row, so the default is used.
                for (Profile ln : items) {
                    if (ln.fileName.equals(selectedFile))
                        selectedCurrent = ln;
                    if (ln.fileName.equals(defaultProfile))
                        selectedDefault = ln;
                }

                if (selectedCurrent == null)
                    selectedCurrent = selectedDefault;

                selectedItem = selectedCurrent;

                notifySelectionChanged();

        }
    }

    private void notifySelectionChanged() {
        // Both must be set; a listener added later still gets the selection through
        // setSelectionListener.
        if (selectionListener != null && selectedItem != null) {
            selectionListener.onSelected(selectedItem);
        }
    }

    @Override
    public void setItem(Object obj, int defaultPos) {
        // defaultPos must lie between 0 and the current size, or ArrayList throws.
        items.add(defaultPos, (Profile) obj);
        notifyDataSetChanged();
    }

    @Override
    public void setSelectedProfile(Profile index) {

        // Removes the profile from the rows, deletes its files on the executor with no callback,
        // and passes its file name and the channel to ProfileFileSync.deleteProfileRemote.
        // selectedItem is left unchanged here.
        items.remove(index);

        profileSource.deleteItemAsync(index, null);
        ProfileFileSync.deleteProfileRemote(index.fileName, channel);

        notifyDataSetChanged();

    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from each profile's getKeyHash, so a row keeps its id when rows are inserted or
        // removed around it.
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getKeyHash();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fixed thumbnail height in pixels; the width follows the bitmap's aspect ratio.
        final int IMG_HEIGHT = 180;
        final Profile item = items.get(position);
        ProfileInfo profile = item.getProfileInfo();

        final ViewHolder viewHolder;
        if (convertView == null) {
            ProfileItemBinding binding = ProfileItemBinding.inflateAndAttach(
                    inflater,
                    parent,
                    false);
            convertView = binding.getRoot();
            viewHolder = new ViewHolder();
            viewHolder.title = binding.caption;
            viewHolder.thumbnail = binding.image2;
            viewHolder.actionButton = binding.image1;
            viewHolder.badge = binding.image3;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the row matching the current selection gets the highlight. Others reset to no
        // background, because recycled views keep their old background.
        if (selectedItem != null && selectedItem.isSameProfile(item)) {
            convertView.setBackgroundResource(AppResourceIds.Drawable2.item_selected_background);
        } else {
            convertView.setBackgroundResource(0);
        }

        if (profile != null) {
            viewHolder.title.setText(profile.getTitle());
        }

        // The delete button shows only in edit mode and only for user profiles. INVISIBLE keeps
        // its space, so the row layout does not shift.
        if (isEditMode() && !item.builtin) {
            viewHolder.actionButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.actionButton.setVisibility(View.INVISIBLE);
        }

        if (item.builtin) {
            viewHolder.badge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badge.setVisibility(View.INVISIBLE);
        }


        // Records which profile this holder shows now, so a thumbnail arriving after the view was
        // recycled for another row is dropped.
        viewHolder.boundItem = item;
        final Runnable thumbnailTask = () -> {
            if (viewHolder.boundItem != item) {
                return;
            }
            Bitmap preview = item.getPreview();
            if (preview != null) {

                BitmapDrawable dw = new BitmapDrawable(context.getResources(), preview);

                ViewGroup.LayoutParams params = viewHolder.thumbnail.getLayoutParams();
                params.height = IMG_HEIGHT;
                // Scales the width to keep the aspect ratio: a 320x240 preview gives 180*320/240 =
                // 240.
                params.width = ((params.height * preview.getWidth()) / preview.getHeight());

                viewHolder.thumbnail.setLayoutParams(params);
                viewHolder.thumbnail.setImageDrawable(dw);

                // 設定跟圖一樣寬
                viewHolder.title.setWidth(params.width);

            } else {
                LOG.warn("Can't load thumbnail for viewHolder for item:{}", item);
            }
        };

        // Missing previews are loaded on the repository's serial executor, so they wait behind the
        // constructor's load task. onSuccess fires only for a non-null bitmap and is posted back
        // to the handler's thread before the views are touched.
        if (item.getPreview() == null) {
            viewHolder.thumbnail.setImageDrawable(null);
            profileSource.loadThumbnailAsync(item, new ProfileRepository.NoopCallback() {
                @Override
                public void onSuccess(Object result) {
                    handler.post(thumbnailTask::run);
                }
            });
        } else {
            thumbnailTask.run();
        }

        viewHolder.actionButton.setOnClickListener(new DeleteClickListener(item));

        return convertView;
    }

    public void clear() {
        // Does not call notifyDataSetChanged, so the list view is not told about the change.
        items.clear();
    }

    public void cancelLoad() {
        // True interrupts the task if it is running; messages it has already sent are still
        // handled.
        loadTask.cancel(true);
    }

    public void setSelected(Profile profile) {
        // Does nothing while no selection exists yet or when the same profile is chosen again. It
        // persists the file name for this mode and does not notify the listener.
        if (selectedItem != null && !selectedItem.isSameProfile(profile)) {
            selectedItem = profile;
            prefStore.saveProfileId(3 == mode, profile.fileName);
            notifyDataSetChanged();
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
        notifySelectionChanged(); //喚醒第一次通知 ;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        notifyDataSetChanged();
    }

    /**
     * Holds the last chosen profile file name, under separate keys for the Mac and Windows modes.
     */
    private static class ProfilePrefs {
        private final SharedPreferences prefs;
        private static final String PROFILE_KEY_WIN = "GAMEPAD_CURRENT_PROFILE_WIN";

        private static final String PROFILE_KEY_MAC = "GAMEPAD_CURRENT_PROFILE_MAC";

        public ProfilePrefs(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getProfileId(boolean mac, String defValue) {
            final String keyLoc = mac ? PROFILE_KEY_MAC : PROFILE_KEY_WIN;
            return prefs.getString(keyLoc, defValue);
        }

        public void saveProfileId(boolean mac, String profileId) {
            final String keyLoc = mac ? PROFILE_KEY_MAC : PROFILE_KEY_WIN;
            // apply writes in the background, so the method returns before the value reaches disk.
            prefs.edit().putString(keyLoc, profileId).apply();
        }
    }


    public interface SelectionListener {
        void onSelected(Profile profile);
    }

    private static class ProfileHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the adapter alive; messages that arrive
         * after it is collected are dropped.
         */
        private final WeakReference<ProfileListAdapter2> profileAdapter;

        ProfileHandler(ProfileListAdapter2 adapter) {
            profileAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            ProfileListAdapter2 adapter = profileAdapter.get();
            if (adapter != null) {
                adapter.onItemMessage(msg);
            }
        }
    }

    private class DeleteClickListener implements View.OnClickListener {
        private final Profile item;


        public DeleteClickListener(Profile item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {

            ConfirmActionDialog dialog = new ConfirmActionDialog(context, item);
            dialog.setConfirmListener(new ConfirmActionDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Deletes the confirmed profile. If it was the selected one, the selection
                    // moves to the first remaining row, and the listener is then told.
                    setSelectedProfile(item);
                    if (item.isSameProfile(selectedItem)) {
                        selectedItem = items.get(0);
                    }
                    notifySelectionChanged();
                }

                @Override
                public void onCancel() {
                }
            });

            dialog.show();
            // Leaves edit mode as soon as the dialog opens, before the user answers.
            setEditMode(false);
        }
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public ImageView actionButton;

        public ImageView badge;

        /**
         * Profile this recycled view currently shows; compared by identity in the thumbnail task.
         */
        Profile boundItem;
    }
}
