/*
 * A deprecated fragment that lists session events for the uuid passed in its arguments bundle. In
 * onCreate it starts a support action mode on the host activity, which offers a clear-history
 * item. The same item can also come through the options menu. Clearing calls SessionEventManager
 * with the fragment's uuid and the value 3, then reloads the adapter. When the action mode ends,
 * the target fragment, if there is one, receives ACTION_MODE_REQUEST_CODE with RESULT_OK, and the
 * back stack is popped, so closing the action mode also closes this screen.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.file.adapters.SessionEventAdapter;
import com.galsario.remote.AppResources;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.session.sessionevent.SessionEventManager;

import app.ui.binding.RecyclerViewBinding;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class FileTransferFragment extends Fragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");

    public static final String TAG_HISTORY = "HISTORY";
    /**
     * Passed to the target fragment's onActivityResult when the action mode is destroyed.
     */
    public static final int ACTION_MODE_REQUEST_CODE = 101;

    private SessionEventAdapter adapter;
    private String uuid;

    public FileTransferFragment() {

    }

    /**
     * Stores the Args under its canonical class name, the same key fromBundle reads. Args can only
     * be built with a non-null uuid.
     */
    public static Fragment newInstance(@NonNull Args args) {
        Fragment f = new FileTransferFragment();
        Bundle bundle = new Bundle();
        args.toBundle(bundle);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback holds the fragment only through a weak reference, and each of its methods
        // does nothing once the fragment has been collected. The cast that follows throws if the
        // host activity is not an AppCompatActivity.
        ActionModeCallback actionCallback = new ActionModeCallback(this);
        ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);

        BaseActivity.ensureAccountContext(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerViewBinding binding = RecyclerViewBinding.inflate(inflater, container, false);

        // uuid is read here rather than in onCreate. It stays null when no arguments were set, and
        // the adapter is then built with null.
        Bundle args = getArguments();
        if (args != null) {
            Args a = Args.fromBundle(args);
            uuid = a.uuid;
        }

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SessionEventAdapter(getContext(), uuid);
        binding.recyclerView.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        // After clearing, control falls through to super and returns its result, while home
        // returns true directly.
        if (id == AppResources.Id.clear_history) {
            SessionEventManager.getInstance().clearEvents(this.uuid, 3);
            adapter.reload();
        } else if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static class ActionModeCallback implements ActionMode.Callback {
        private final WeakReference<FileTransferFragment> fragmentRef;

        public ActionModeCallback(FileTransferFragment fragmentFileTransfer) {
            fragmentRef = new WeakReference<>(fragmentFileTransfer);
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            FileTransferFragment fragment = fragmentRef.get();
            if (fragment != null) {
                actionMode.setTitle(AppResources.StringIds.action_mode_title);
                fragment.getActivity().getMenuInflater().inflate(AppResources.LayoutIds.action_mode_menu, menu);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the action mode that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Does the same clear-and-reload as the options-menu path but always returns false.
            if (menuItem.getItemId() == AppResources.Id.clear_history) {
                FileTransferFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    SessionEventManager.getInstance().clearEvents(fragment.uuid, 3);
                    fragment.adapter.reload();
                }
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Any exception from notifying the target or popping the back stack is logged and
            // swallowed, so destroying the action mode never throws from here.
            FileTransferFragment fragment = fragmentRef.get();
            if (fragment != null) {
                try {
                    if (fragment.getTargetFragment() != null) {
                        fragment.getTargetFragment().onActivityResult(ACTION_MODE_REQUEST_CODE, Activity.RESULT_OK, null);
                    }
                    fragment.getParentFragmentManager().popBackStack();
                } catch (Exception e) {
                    LOG.error("onDestroyActionMode remove fragment exception:\n", e);
                }
            }
        }
    }

    /**
     * Travels as one Serializable object in the fragment's argument bundle.
     */
    public static class Args implements Serializable {
        /**
         * A unique ID to represent a FileTransfer session
         */
        public final @NonNull
        String uuid;

        /**
         * Returns null when the bundle has no entry under this key, and throws ClassCastException
         * if a different type is stored there.
         */
        public static Args fromBundle(@NonNull Bundle bundle) {
            return (Args) bundle.getSerializable(Args.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(Args.class.getCanonicalName(), this);
        }

        /**
         * Rejects a missing uuid at build time, so every Args that exists has one.
         */
        private Args(Builder builder) {
            this.uuid = builder.uuid;

            if (uuid == null) {
                throw new IllegalArgumentException("UUID should not be null");
            }
        }

        public static class Builder {
            private String uuid;

            public Builder() {

            }

            public Args build() {
                return new Args(this);
            }

            public Builder setUuid(String uuid) {
                this.uuid = uuid;
                return this;
            }
        }
    }
}
