/*
 * Shows a full-height, bottom-anchored dialog that lists server groups with a search box, and
 * reports the position of the picked group to a registered listener. Group data comes from the
 * activity-scoped server-list view model. Its tag LiveData feeds an observer that sorts the
 * groups, puts a managed-group entry first and hands the list to the adapter. Query text is
 * forwarded to the adapter as a filter key. The adapter and view model are created in
 * onCreateView, so they exist before onViewCreated starts observing, and the adapter's observers
 * are released when the dialog is dismissed.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.AppResources;
import com.galsario.remote.R;
import com.galsario.remote.adapters.RecyclerViewAdapters.GroupSelectAdapter;
import com.galsario.remote.serverlist.ServerListGroup;
import com.galsario.remote.serverlist.ServerListViewModel;
import com.galsario.remote.serverlist.ServerListViewModelFactory;
import com.galsario.remote.utils.ViewUtil;

import resources.AppResourceIds;
import resources.DesignResourceIds;
import app.ui.binding.SearchDialogBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupSelectDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "GroupSelectDialog";

    private static final Logger logger = LoggerFactory.getLogger("ST-GroupSelectDialog");
    /**
     * Receives the selected adapter position when OK is pressed. It is called without a null
     * check, so setListener must run before the user can press OK.
     */
    private GroupSelectListener listener;
    private GroupSelectAdapter adapter;
    private ServerListViewModel viewModel;

    private SearchDialogBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default dialog frame, so the layout's own views and the given
        // theme define the look.
        setStyle(STYLE_NO_FRAME, R.style.group_select_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        adapter = new GroupSelectAdapter(getContext());
        binding = SearchDialogBinding.inflate(inflater, container, false);

        // Scoping the provider to the activity gives this dialog the same view model instance the
        // activity uses, rather than a fresh one tied to the dialog.
        ViewModelProvider.Factory factory = new ServerListViewModelFactory(getActivity().getApplicationContext());
        ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity(), factory);
        viewModel = viewModelProvider.get(ServerListViewModel.class);

        binding.closeButton.setOnClickListener(this);
        binding.okButton.setOnClickListener(this);
        //set title text
        if (getArguments() != null && getArguments().containsKey("num")) {
            // Runs only when the caller put an int under "num" in the arguments; otherwise the
            // layout's default title text is kept.
            binding.titleText.setText(getString(R.string.select_group, getArguments().getInt("num", 0)));
        }

        binding.searchView.setQueryHint(getString(R.string.search_dialog_hint));
        // Keeping the search view expanded shows the query field at once instead of a search icon.
        binding.searchView.setIconifiedByDefault(false);
        ((TextView) binding.searchView.findViewById(androidx.appcompat.R.id.search_src_text))
                .setTextColor(getResources().getColor(AppResourceIds.color.search_text));
        ((TextView) binding.searchView.findViewById(androidx.appcompat.R.id.search_src_text))
                .setHintTextColor(getResources().getColor(AppResourceIds.color.search_hint));
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard by clearing focus, because filtering already
                // happened on each text change.
                binding.searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change is passed straight to the adapter as its filter key.
                adapter.setKey(newText);
                return true;
            }
        });

        binding.listView.setAdapter(adapter);
        return binding.getRoot();
    }

    /**
     * Callback for the OK button. The item is the adapter position: position 0 is the
     * managed-group entry inserted by the observer, and later positions are the sorted groups.
     */
    public interface GroupSelectListener {
        void onGroupSelected(int item);
    }

    public void setListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // safety check
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Anchors the dialog to the bottom and makes it fill the window in both directions.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // On API 35 and newer the window is kept out of the cutout area. From API 28 up to 34 it
        // may extend into short-edge cutouts. Older versions have no cutout setting and keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            DialogWindowUtil.setLayoutInDisplayCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DialogWindowUtil.setLayoutInDisplayCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        window.setNavigationBarColor(getActivity().getResources().getColor(R.color.navigation_bar));
        // The edited attributes take effect only once they are passed back through setAttributes.
        window.setAttributes(layoutParams);
        window.setWindowAnimations(DesignResourceIds.style.bottom_dialog_animation);

        View decorView = dialog.getWindow().getDecorView();
        // Requests dark navigation-bar icons in light mode and light icons in night mode, so the
        // icons stay visible against the bar colour.
        WindowCompat.getInsetsController(dialog.getWindow(), decorView).setAppearanceLightNavigationBars(!ViewUtil.isNightMode(dialog.getContext()));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Ties updates to the view's lifetime, so they stop when the view is destroyed and resume
        // with a fresh view.
        viewModel.getTagsLiveData().observe(getViewLifecycleOwner(), groupsObserver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The buttons are told apart by view id: close only dismisses, while ok reports a
        // selection first.
        if (id == AppResources.Id.close) {
            dismiss();
        } else if (id == AppResources.Id.ok) {
            // A position of -1 means nothing is selected, so OK then closes the dialog without
            // calling the listener.
            if (adapter.getSelectedPosition() != -1) {
                listener.onGroupSelected(adapter.getSelectedPosition());
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases the adapter's observers when the dialog goes away.
        adapter.unregisterObservers();
    }

    /**
     * Rebuilds the whole list on every change. It copies the incoming items so the LiveData's list
     * is not reordered, sorts the copy with the group comparator, then inserts the managed-group
     * entry at index 0. For example, when three groups arrive the adapter gets four items, with
     * the managed entry first.
     */
    private final Observer<List<ServerListGroup.ServerListItem>> groupsObserver = new Observer<List<ServerListGroup.ServerListItem>>() {
        @Override
        public void onChanged(List<ServerListGroup.ServerListItem> items) {
            logger.trace("liveGroupNamesObs, size:{}", items.size());
            List<ServerListGroup.ServerListItem> list = new ArrayList<>();
            list.addAll(items);
            Collections.sort(list, new ServerListGroup.ItemComparator());
            list.add(0, ServerListGroup.ServerListItem.ofManagedTag(getString(R.string.rt_group_managed)));
            adapter.setAllItems(list);
        }
    };
}
