/*
 * Shows a full-screen list of a channel's calling cards and lets the user add, edit, delete,
 * enable or disable cards and copy a card's support link. Two view models drive it:
 * ChannelDataViewModel, scoped to the activity, supplies the team, channel and self ids and the
 * permissions; ServiceDeskViewModel, scoped to this dialog, fetches and changes cards. A tap on a
 * row opens CallingCardActionDialog, whose choice comes back through actionListener to a
 * confirmation dialog on the hosting ServiceDeskActivity, and only confirmation calls the card
 * view model. Results come back through three LiveData observers that update the adapter, the
 * empty view and the activity's progress dialog, while errors go to the externally set
 * ActionCallback. The host must be a ServiceDeskActivity (and an AppCompatActivity) and the
 * application context an AppComponent, because all are cast without checks.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.braravik.json.BraravikCallingCardListJson;
import com.galsario.remote.AppComponent;
import com.galsario.remote.AppResources;
import com.galsario.remote.BraravikProvider;
import com.galsario.remote.ServiceDeskActivity;
import com.galsario.remote.adapters.RecyclerViewAdapters.ServiceDeskAgentAdapter;
import com.galsario.remote.adapters.RecyclerViewAdapters.SpaceItemDecoration;
import com.galsario.remote.dialog.DialogWindowUtil;
import com.galsario.remote.servicedesk.CallingCard;
import com.galsario.remote.servicedesk.ChannelDataViewModel;
import com.galsario.remote.servicedesk.ChannelDataViewModelFactory;
import com.galsario.remote.servicedesk.Resource;
import com.galsario.remote.servicedesk.ServiceDeskUtils;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.ServiceDeskViewModelFactory;

import app.ui.binding.DeviceListBinding;

import resources.DesignResourceIds;

import resources.AppResourceIds;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallingCardListDialog extends DialogFragment {
    public static final String TAG = "CallingCardListDialog";
    private Logger logger = LoggerFactory.getLogger("ST-" + "CallCard");

    private DeviceListBinding binding;
    private ChannelDataViewModel sessionViewModel;
    private ServiceDeskViewModel cardViewModel;

    private ServiceDeskAgentAdapter adapter;

    /**
     * Gets error reports from all three card observers, each of which skips the report when this
     * is null, and is also passed on to CallCardDialog as its result callback.
     */
    private BaseSupportSessionDialog.ActionCallback listener;
    /**
     * Assigned in onViewCreated just before the first fetch. The refresh, finish and confirmation
     * handlers read it when they run, not when they are created.
     */
    private BraravikProvider tokenHolder;

    /**
     * Stays null until the menu provider builds the menu. The channel observer checks for null and
     * onCreateMenu applies canAddCard itself, so the item ends up with the right visibility
     * whichever runs first.
     */
    private MenuItem addMenuItem;

    /**
     * True when the user is an admin or permission bit 9 is set. It drives both the empty view's
     * add button and the add menu item.
     */
    private boolean canAddCard = false;
    private boolean isAdmin = false;


    /**
     * A null or empty conversion shows the empty view in place of the list. The adapter still gets
     * the result in both branches, so old rows are replaced even when nothing came back.
     */
    private void updateCards(BraravikCallingCardListJson cards) {
        List<CallingCard> beans = ServiceDeskUtils.toCallingCards(cards);

        if (beans == null || beans.size() == 0) {
            binding.rvList.setVisibility(View.GONE);
            binding.empty.getRoot().setVisibility(View.VISIBLE);
        } else {
            binding.empty.getRoot().setVisibility(View.GONE);
            binding.rvList.setVisibility(View.VISIBLE);
        }
        adapter.setBeans(beans);
    }

    private void hideProgress() {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * The tag lookup keeps a quick double tap from stacking two action sheets. The card goes into
     * the arguments so the sheet can restore it after recreation.
     */
    private void showActionDialog(CallingCard bean) {
        CallingCardActionDialog dialog = (CallingCardActionDialog) getParentFragmentManager().findFragmentByTag(CallingCardActionDialog.TAG);
        if (dialog != null) {
            return;
        }
        dialog = new CallingCardActionDialog();
        Bundle args = new Bundle();
        args.putSerializable("card", bean);

        dialog.setArguments(args);
        dialog.setCallback(actionListener);

        dialog.show(getParentFragmentManager(), CallingCardActionDialog.TAG);
    }

    /**
     * A null card opens CallCardDialog in mode 1 with no card, which is how the add button and add
     * menu item use it. A card opens mode 2 with that card. When it finishes, the finish listener
     * refetches the whole list with the current token, team and channel, so its changes show up
     * here. The tag lookup stops a second copy from opening.
     */
    private void showEditDialog(CallingCard cardBean) {
        CallCardDialog dialog = (CallCardDialog) getParentFragmentManager().findFragmentByTag("CallCardDialog");
        if (dialog != null) {
            return;
        }
        dialog = new CallCardDialog();
        Bundle args = new Bundle();
        if (cardBean == null) {
            args.putInt("mode", 1);
        } else {
            args.putInt("mode", 2);
            args.putSerializable("card", cardBean);
        }
        dialog.setArguments(args);
        CallingCardListDialog _this = this;
        dialog.setFinishListener(() -> _this.cardViewModel.fetchCallingCardList(_this.tokenHolder.get(), _this.sessionViewModel.getTeamId(), _this.sessionViewModel.getChannelId()));
        dialog.setResultCallback(listener);
        dialog.show(getParentFragmentManager(), "CallCardDialog");
    }

    /**
     * Only the confirm button calls deleteCallingCard, using the team id and card id but no
     * channel id. The row is removed later by the callingCardDelete observer, not here.
     */
    private void confirmDelete(CallingCard card) {
        if (getActivity() != null) {
            CallingCardListDialog _this = this;
            ((ServiceDeskActivity) getActivity()).showTipDialog(getString(AppResources.StringIds.delete_calling_card_title), getString(AppResources.StringIds.delete_calling_card_message, card.getName()), getString(AppResources.StringIds.delete_calling_card_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _this.cardViewModel.deleteCallingCard(_this.tokenHolder.get(), sessionViewModel.getTeamId(), card.getCardId());
                }
            });
        }
    }

    private void showProgress() {
        if (getActivity() != null) {
            ((ServiceDeskActivity) getActivity()).showProgressDialog(getString(AppResourceIds.StringIds.loading_message));
        }
    }

    /**
     * Routes the action sheet's three buttons to the edit dialog or to a confirmation. The same
     * instance is handed to every sheet that showActionDialog opens.
     */
    private CallingCardActionDialog.CardActionListener actionListener = new CallingCardActionDialog.CardActionListener() {

        @Override
        public void onEdit(CallingCard card) {
            showEditDialog(card);
        }

        @Override
        public void onDelete(CallingCard card) {
            confirmDelete(card);
        }

        @Override
        public void onToggle(CallingCard card) {
            // The choice follows the isActive value of the card the sheet was given: an inactive
            // card asks to enable it and sends status 1, and an active one asks to disable it and
            // sends status 0.
            if (!card.isActive()) {
                confirmEnable(card);
            } else {
                confirmDisable(card);
            }
        }
    };

    private void confirmEnable(CallingCard card) {
        if (getActivity() != null) {
            CallingCardListDialog _this = this;
            ((ServiceDeskActivity) getActivity()).showTipDialog(getString(AppResources.StringIds.enable_calling_card_title), getString(AppResources.StringIds.enable_calling_card_message, card.getName()), getString(AppResources.StringIds.enable_calling_card_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _this.cardViewModel.updateCallingCardStatus(_this.tokenHolder.get(), _this.sessionViewModel.getTeamId(), card.getCardId(), 1);
                }
            });
        }
    }

    private void confirmDisable(CallingCard card) {
        if (getActivity() != null) {
            CallingCardListDialog _this = this;
            ((ServiceDeskActivity) getActivity()).showTipDialog(getString(AppResources.StringIds.disable_calling_card_title), getString(AppResources.StringIds.disable_calling_card_message, card.getName()), getString(AppResources.StringIds.disable_calling_card_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _this.cardViewModel.updateCallingCardStatus(_this.tokenHolder.get(), _this.sessionViewModel.getTeamId(), card.getCardId(), 0);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because a DialogFragment's style must be set before its dialog is
        // created.
        setStyle(STYLE_NORMAL, AppResources.StyleIds.calling_card_list_dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = DeviceListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Width and height of -1 (MATCH_PARENT) make the window cover the screen. The cutout mode
        // depends on the SDK level, and versions older than P set none. The flag and system UI
        // bits let the content lay out behind the system bars.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = -1;
        wlp.height = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            DialogWindowUtil.setLayoutInDisplayCutoutMode(wlp, 2);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DialogWindowUtil.setLayoutInDisplayCutoutMode(wlp, 1);
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        window.setAttributes(wlp);

        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(DesignResourceIds.StyleRes.window_animation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final CallingCardListDialog _this = this;

        // The dialog's toolbar becomes the activity's support action bar, which gives it the up
        // arrow and the list title.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(binding.toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(AppResources.StringIds.calling_card_list_title);
        }

        // The session view model is shared with the activity, while the card view model belongs to
        // this fragment, so pending card results survive the dialog's recreation without leaking
        // to other screens.
        sessionViewModel = new ViewModelProvider(getActivity(), new ChannelDataViewModelFactory())
                .get(ChannelDataViewModel.class);

        cardViewModel = new ViewModelProvider(this, new ServiceDeskViewModelFactory(getResources(), getContext()))
                .get(ServiceDeskViewModel.class);


        if (cardViewModel.callingCardDelete.getValue() == null || cardViewModel.callingCard.getValue() == null) {
            // No delete or update result yet, so no progress dialog should be showing
            hideProgress();
        }

        // While loading, this shows the swipe spinner, not the blocking progress dialog. On
        // success, the whole list is replaced through updateCards.
        cardViewModel.callingCardList.observe(getViewLifecycleOwner(), (Resource<BraravikCallingCardListJson> resource) -> {
            if (resource == null) return;
            switch (resource.status) {
                case LOADING: {
                    binding.swipeRefresh.setRefreshing(true);
                }
                break;
                case SUCCESS: {
                    binding.swipeRefresh.setRefreshing(false);
                    updateCards(resource.data);
                }
                break;
                case ERROR: {
                    binding.swipeRefresh.setRefreshing(false);
                    if (_this.listener != null) {
                        // Error codes 41416 and 43404 are reported with type 2 and every other
                        // code with type 0. The same mapping is repeated in the other two
                        // observers, and TAG identifies this dialog to the callback.
                        int type = 0;
                        if (resource.errorCode == 41416 || resource.errorCode == 43404) {
                            type = 2;
                        }
                        listener.onError(resource.message, type, TAG);
                    }
                }
                break;
            }
        });

        // The Integer payload is handed to removeBean. If that empties the adapter, the empty view
        // replaces the list, just as updateCards does for an empty fetch.
        cardViewModel.callingCardDelete.observe(getViewLifecycleOwner(), (Resource<Integer> cardDeleteResource) -> {
            if (cardDeleteResource == null) {
                return;
            }
            switch (cardDeleteResource.status) {
                case SUCCESS: {
                    hideProgress();
                    adapter.removeBean(cardDeleteResource.data);
                    if (adapter.getItemCount() == 0) {
                        binding.rvList.setVisibility(View.GONE);
                        binding.empty.getRoot().setVisibility(View.VISIBLE);
                    }
                }
                break;
                case ERROR: {
                    hideProgress();
                    if (_this.listener != null) {
                        int type = 0;
                        if (cardDeleteResource.errorCode == 41416 || cardDeleteResource.errorCode == 43404) {
                            type = 2;
                        }
                        listener.onError(cardDeleteResource.message, type, TAG);
                    }
                }
                break;
                // LOADING shows the activity's blocking progress dialog, and both SUCCESS and
                // ERROR dismiss it.
                case LOADING: {
                    showProgress();
                }
                break;
            }
        });

        // A successful update replaces the changed card in place through updateBean, without
        // refetching the list.
        cardViewModel.callingCard.observe(getViewLifecycleOwner(), (Resource<CallingCard> callingCardResource) -> {
            if (callingCardResource == null) {
                return;
            }
            switch (callingCardResource.status) {
                case SUCCESS: {
                    hideProgress();
                    adapter.updateBean(callingCardResource.data);
                }
                break;
                case ERROR: {
                    hideProgress();
                    if (_this.listener != null) {
                        int type = 0;
                        if (callingCardResource.errorCode == 41416 || callingCardResource.errorCode == 43404) {
                            type = 2;
                        }
                        listener.onError(callingCardResource.message, type, TAG);
                    }
                }
                break;
                case LOADING: {
                    showProgress();
                }
                break;
            }
        });


        sessionViewModel.channelLiveData.observe(getViewLifecycleOwner(), channelData -> {
            if (channelData == null) {
                return;
            }

            // The add controls are shown for admins, or when bit 9 of the channel permission is
            // set. The adapter gets both flags separately, so its row actions can tell them apart.
            isAdmin = channelData.hasPermission();
            boolean loginPermission = channelData.getPermission().isSet(9);

            if (isAdmin || loginPermission) {
                canAddCard = true;
                if (addMenuItem != null) {
                    addMenuItem.setVisible(true);
                }
            } else {
                canAddCard = false;
                if (addMenuItem != null) {
                    addMenuItem.setVisible(false);
                }
            }

            if (adapter != null) {
                adapter.setPermissions(isAdmin, loginPermission);
            }

            binding.empty.addButton.setVisibility(canAddCard ? View.VISIBLE : View.GONE);
        });


        // The adapter starts with the current flag values, which on a fresh instance are false
        // until the channel observer runs and sends the real ones.
        adapter = new ServiceDeskAgentAdapter(getContext(), sessionViewModel.getSelfId());
        adapter.setPermissions(isAdmin, canAddCard);
        adapter.setListener(new ServiceDeskAgentAdapter.AgentActionListener() {

            @Override
            public void onBeanPrimaryAction(CallingCard item) {
                if (getActivity() == null) {
                    return;
                }
                // The primary action copies the card's support portal link to the clipboard as
                // plain text with the label "support link", then shows a short toast. A null item
                // does nothing.
                if (item != null) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("support link", item.getSupportPortalLink());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), AppResources.StringIds.support_link_copied, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBeanSecondaryAction(CallingCard item) {
                showActionDialog(item);
            }
        });

        binding.rvList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.rvList.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(AppResources.DimenIds.calling_card_item_spacing)));
        binding.rvList.setAdapter(adapter);

        // Pull-to-refresh repeats the initial fetch with the token, team and channel current at
        // the moment of the pull.
        binding.swipeRefresh.setOnRefreshListener(() -> {
            cardViewModel.fetchCallingCardList(_this.tokenHolder.get(), sessionViewModel.getTeamId(), sessionViewModel.getChannelId());
        });

        // Must be assigned before this first fetch and before any refresh, finish or confirmation
        // handler can run, since each of them calls tokenHolder.get().
        tokenHolder = ((AppComponent) getContext().getApplicationContext()).getLookupInfo();
        cardViewModel.fetchCallingCardList(tokenHolder.get(), sessionViewModel.getTeamId(), sessionViewModel.getChannelId());

        binding.empty.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(null);
            }
        });

        // This uses canAddCard as it stands now; the channel observer updates the button again
        // once permissions arrive.
        binding.empty.addButton.setVisibility(canAddCard ? View.VISIBLE : View.GONE);

        // The provider is bound to the view lifecycle at RESUMED, so it goes away with the view.
        // menu.clear() empties whatever the activity's menu already holds, so only this dialog's
        // items remain.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();
                menuInflater.inflate(AppResources.LayoutIds.calling_card_list_menu, menu);
                addMenuItem = menu.findItem(AppResources.Id.menu_add_calling_card);
                addMenuItem.setVisible(canAddCard);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == AppResources.Id.menu_add_calling_card) {
                    showEditDialog(null);
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    }

    /**
     * The host must call this again on a recreated instance, since the field is not saved.
     */
    public void setListener(BaseSupportSessionDialog.ActionCallback listener) {
        this.listener = listener;
    }
}
