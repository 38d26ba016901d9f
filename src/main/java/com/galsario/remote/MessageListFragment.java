/*
 * Displays the inbox in a RecyclerView and drives it from a MessageCenterViewModel. onCreateView
 * inflates the binding, and setupViews builds a fresh adapter, divider, click handler, empty-state
 * observer and a menu provider tied to the view lifecycle. onViewCreated then gets the message
 * store from the application, creates the ViewModel, observes its inbox LiveData and requests the
 * first load. Each update reaches onChanged, which replaces the adapter's data and invalidates the
 * options menu so the clear item's visibility is recomputed.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.ui.binding.MessageListBinding;

import com.galsario.remote.adapters.RecyclerViewAdapters.MessageListAdapter;
import com.galsario.remote.messagecenter.MessageCenterViewModel;
import com.galsario.remote.messagecenter.MessageCenterViewModelFactory;
import com.galsario.remote.service.MessageStore;
import com.galsario.remote.service.message.Message2;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the message list and receives list updates through onChanged.
 */
public class MessageListFragment extends Fragment implements
        Observer<Resource<List<Message2>>> {

    public static final String FRAGMENT_TAG = "MessageListFragment";

    /**
     * Package-private so EmptyStateObserver can log through it.
     */
    final Logger logger = LoggerFactory.getLogger("ST-MC");

    /**
     * Both are set during onCreateView and read by EmptyStateObserver; a recreated view gets a new
     * binding and adapter.
     */
    MessageListBinding binding;
    MessageListAdapter adapter;

    /**
     * Null until onViewCreated reaches the ViewModelProvider; stays null if that method returns
     * early.
     */
    private MessageCenterViewModel viewModel;


    /**
     * Needs binding already inflated. The menu provider is bound to the view lifecycle at RESUMED,
     * so it is added on resume, removed below that state and dropped with the view.
     */
    private void setupViews() {
        binding.messageList.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new MessageListAdapter(getActivity());
        binding.messageList.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        // The divider drawable comes from AppResources.DrawableIds.list_divider and replaces
        // DividerItemDecoration's default.
        dividerItemDecoration.setDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.list_divider));
        binding.messageList.addItemDecoration(dividerItemDecoration);

        // Ignored while getActivity() is null; otherwise getActivity() must be a MessageCenterActivity or the cast
        // throws.
        adapter.setOnMessageClickListener((position, msg) -> {
            if (getActivity() != null) {
                ((MessageCenterActivity) getActivity()).showMessageDetail(msg.getKey());
            }
        });
        adapter.registerAdapterDataObserver(new EmptyStateObserver(this));

        //MenuProvider
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onMenuClosed(Menu menu) {
                MenuProvider.super.onMenuClosed(menu);
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
                MenuItem menuItem = menu.findItem(AppResources.Id.menu_clear);
                // The clear item is visible only while adapter.getItemCount() is above zero. j invalidates
                // the menu after every list update, so this is recomputed.
                menuItem.setVisible(adapter.getItemCount() > 0);
            }

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(AppResources.LayoutIds.message_list, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == AppResources.Id.menu_clear) {
                    // viewModel is set only in onViewCreated. A click before that, or after getMessageCenter
                    // failed, does nothing but is still consumed.
                    if (viewModel != null ) {
                        // The inbox reload is requested after the delete, and the toast is shown
                        // without checking either result.
                        viewModel.deleteExpired();
                        viewModel.loadInbox();
                        Toast.makeText(getContext(), AppResources.StringIds.messages_cleared, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else {
                    // Returning false leaves other menu items to the activity or other providers.
                    return false;
                }
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        binding = MessageListBinding.inflate(inflater);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
        // viewModel is still null when onViewCreated returned early.
        if (viewModel != null) {
            viewModel.unobserve();
        }
    }

    @Override
    public void onPause() {
        logger.trace("");
        super.onPause();
    }

    @Override
    public void onResume() {
        logger.trace("");
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the fragment is attached and the application object is a RemoteApp; the cast
        // throws otherwise.
        RemoteApp app = (RemoteApp) getActivity().getApplicationContext();
        if (app == null) {
            return;
        }

        MessageStore msgPersist;
        try {
            // On failure the user is sent to login with LOGOUT_AND_AUTO_LOGIN and the activity
            // finishes before any ViewModel is created.
            msgPersist = app.getMessageCenter();
        } catch (RuntimeException e) {
            logger.error("host getMsgPersist error:\n", e);
            app.startLoginActivity(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            getActivity().finish();
            return;
        }

        // Scoped to this fragment, so the factory is used only when no instance exists yet, and
        // the same ViewModel survives a configuration change.
        viewModel = new ViewModelProvider(this, new MessageCenterViewModelFactory(msgPersist, 1)).get(MessageCenterViewModel.class);
        // Observing with the view lifecycle stops delivery once the view is destroyed and keeps
        // observers from stacking up when the view is recreated.
        viewModel.inboxLiveData.observe(getViewLifecycleOwner(), this);
        viewModel.loadInbox();
    }

    @Override
    public void onChanged(Resource<List<Message2>> listResource) {
        // Updates are dropped while getActivity() is null.
        if (getActivity() == null) return;

        // A null resource or null data clears the adapter through setMessages(null).
        if (listResource != null && listResource.data != null) {
            logger.trace("msg list:{}", listResource.data.size());
            adapter.setMessages(listResource.data);
        } else {
            logger.trace("msg list null");
            adapter.setMessages(null);
        }
        getActivity().invalidateOptionsMenu();
    }
}
