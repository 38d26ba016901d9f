/*
 * Drives the in-session overlay toolbar: a draggable bar, a profile panel holding a horizontal
 * profile list, and a key panel of buttons. Profile choices go through switchProfile, which loads
 * the profile info into the WidgetPanel overlay, asynchronously when it is not yet loaded. Add and
 * edit hand a ProfileInfo to the XpadEditor, whose callback reports back through
 * ProfileEditCallback. Visibility is spread over the root, both panels and the draggable bar;
 * setBarVisible and setListVisible keep them in step and switch button enablement. Other parts
 * learn of changes through numbered messages on the shared UI handler.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import app.ui.binding2.FrameRelativeBinding;
import app.ui.binding2.KeyboardPanelBinding;

import com.galsario.remote.pad.v2.R;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.session.channel.CmdChannel;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.utils.PreferenceUtils;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.ProfileToast;
import com.galsario.remote.xpad.WidgetPanel;
import com.galsario.remote.xpad.XpadPreferences;
import com.galsario.remote.xpad.editor.XpadEditor;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolbarController implements View.OnClickListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    private final Context context;
    private final RelativeLayout container;
    final FrameRelativeBinding  binding;
    /**
     * Draggable bar holding profile_manager_icon, touch_mode_icon and open_keyboard_icon. Its
     * height becomes the profile panel's top margin.
     */
    private final DraggableBarOverlay keyController;
    final WidgetPanel overlayController;
    private final XpadEditor editor;
    final XpadPreferences preferences;
    private final ToolbarMessageHandler messageHandler;
    /**
     * Assigned in setupProfileList during construction. Package-private, and read directly by
     * ProfileEditCallback and SaveProfileTask.
     */
    ProfileListAdapter2 profileAdapter;
    ProfileManager profileManager;
    final Handler uiHandler;
    private PopupWindow optionsPopup;
    private PopupWindow brightnessPopup;
    private PopupWindow savePopup;
    private final ServerInfoBean serverInfo;
    private final ProfileToast previewHelper;
    private final CmdChannel channel;
    private final SessionInputListener inputController;
    private View.OnTouchListener touchListener;
    /**
     * The profile last switched to. show resets it to null. The editor callback and save task read
     * it to choose between creating and updating a profile.
     */
    Profile currentItem;
    /**
     * Key panel buttons keyed by view id. Filled by registerClickViews and walked by
     * setButtonsEnabled.
     */
    private final SparseArray<View> visibleViews = new SparseArray<>();
    /**
     * Draggable bar icons keyed by view id, filled by collectAuxViews.
     */
    private final SparseArray<View> auxiliaryViews = new SparseArray<>();

    /**
     * Attached in show and removed in hide, so adapter selections only switch profiles while the
     * toolbar is shown.
     */
    ProfileListAdapter2.SelectionListener profileSelectionListener = new ProfileListAdapter2.SelectionListener() {
        @Override
        public void onSelected(Profile item) {
            switchProfile(item);
        }
    };

    /**
     * Field initializers run before the constructor body, so the callback already exists when the
     * editor is built below. It only reads toolbar fields when the editor later invokes it.
     */
    private final ProfileEditCallback editorCallback = new ProfileEditCallback(this);
    /**
     * Built once, on the first options popup, and reused for later rebuilds.
     */
    private List<String> menuItems;

    public ToolbarController(Context context, RelativeLayout container, Handler uiHandler, ServerInfoBean serverInfo, CmdChannel channel, SessionInputListener inputController) {
        // The callback returns true for every message, so the Handler's own handleMessage is never
        // reached. Unknown what values are ignored.
        messageHandler = new ToolbarMessageHandler(msg -> {
            switch (msg.what) {
            case ToolbarMessageHandler.MSG_TOGGLE_PROFILES:
                toggleProfiles();
                break;
            case ToolbarMessageHandler.MSG_TOGGLE_KEYS:
                toggleKeys();
                break;
            case ToolbarMessageHandler.MSG_TOGGLE_BAR:
                toggleBar();
                break;
            case ToolbarMessageHandler.MSG_SHOW_HINT:
                showDeletionHint();
                break;
            case ToolbarMessageHandler.MSG_HIDE_BAR:
                setBarVisible(View.GONE, true);
                break;
            case ToolbarMessageHandler.MSG_HIDE_ALL:
                hide();
                break;
            }
            return true;
        });

        this.context = context;
        this.container = container;
        this.uiHandler = uiHandler;
        this.serverInfo = serverInfo;

        this.previewHelper = new ProfileToast(context);

        this.channel = channel;
        this.inputController = inputController;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false; the root is added to the container explicitly below.
        binding = FrameRelativeBinding.inflate(inflater, container, false);

        // A down press while the adapter is in edit mode, or while the profile panel is open, is
        // consumed to leave that state, and the external listener never sees that down event.
        // Every other event is forwarded to the listener set by setTouchListener. Every event
        // returns true, so views below never receive these touches.
        binding.view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (profileAdapter.isEditMode()) {
                        profileAdapter.setEditMode(false);

                        return true;
                    }

                    if (binding.aLayout.firstPart.panelLayout.isShown()){
                        setBarVisible(View.GONE, true);
                        return true;
                    }
                }

                if (touchListener != null) {
                    touchListener.onTouch(v, motionEvent);
                }
                return true;
            }
        });

        container.addView(binding.getRoot());

        FrameLayout profileContainer = binding.frame;

        keyController = new DraggableBarOverlay(context, binding.getRoot(), messageHandler);
        // Same down-press handling as above, but any other event returns false, so the footer's
        // own touch handling still runs.
        binding.aLayout.secondPart.footerLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (profileAdapter.isEditMode()) {
                    profileAdapter.setEditMode(false);
                    return true;
                }

                if (binding.aLayout.firstPart.panelLayout.isShown()){
                    setBarVisible(View.GONE, true);
                    return true;
                }
            }
            return false;
        });

        // Fills visibleViews and auxiliaryViews, which setButtonsEnabled later walks.
        registerClickViews(binding.aLayout.secondPart);
        collectAuxViews(keyController);

        // Runs before preferences, overlayController and editor are assigned. Its listeners read
        // those fields only when they fire later.
        setupProfileList(context, serverInfo.type);

        preferences = new XpadPreferences(PreferenceUtils.getPreferences(context));
        overlayController = new WidgetPanel(profileContainer, inputController);
        editor = new XpadEditor(context, profileContainer, editorCallback, uiHandler, serverInfo.type, inputController);
        // Starts hidden; show makes the root visible.
        binding.getRoot().setVisibility(View.GONE);
    }

    /**
     * Null bindings are skipped. Clearing the map first keeps an earlier call's views out of it.
     */
    private void registerClickViews(final KeyboardPanelBinding anchorView) {
        visibleViews.clear();

        View[] buttons = new View[] {
                anchorView.footerIcon,
                anchorView.keyIcon7,
                anchorView.keyIcon5,
                anchorView.keyIcon9,
                anchorView.keyIcon12,
                anchorView.keyIcon6,
                anchorView.keyIcon8,
                anchorView.keyIcon11,
                anchorView.keyIcon10};

        for (View v : buttons) {
            if (v != null) {
                v.setOnClickListener(this);
                visibleViews.put(v.getId(), v);
            }
        }
    }

    /**
     * Null input, or the profile that is already current, is ignored. A new profile updates
     * selection and the save state at once, even when its info is still loading.
     */
    @UiThread
    final void switchProfile(Profile item) {
        LOG.trace("item:{}", item);
        if (item == null) {
            return;
        }
        if (item.isSameProfile(currentItem)){
            LOG.warn("skip, due to profile no change");
            return;
        }
        currentItem = item;
        // Opacity derives from the stored widget alpha with the same formula the brightness seek
        // bar uses: alpha 0 gives 0.9, and alpha 40 gives 0.5.
        float opacity = 0.9f - (float)(preferences.getWidgetAlpha(0)) / 100.f;

        // The overlay is loaded with null info first; loadTask reloads it with the real info.
        overlayController.load(null, opacity, inputController);

        // loadTask reads currentItem when it runs, not the item passed in. If another switch
        // happens before an async load finishes, it loads whichever profile is current at that
        // moment.
        Runnable loadTask = () -> {
            ProfileInfo info = currentItem.getProfileInfo();
            if (info == null) {
                LOG.error("ProfileInfo loaded failed or empty profile");
                return;
            }
            overlayController.load(info, opacity, inputController);
            binding.aLayout.secondPart.titleText.setText(info.getTitle());
            previewHelper.show(info);
            // Passing !builtin means only user profiles are scanned for empty icons.
            checkEmptyIcon(!currentItem.builtin, info);
        };
        if (currentItem.getProfileInfo() == null) {
            LOG.warn("ProfileInfo haven't loaded yet");
            // loadTask touches views, so the load callback posts it to uiHandler rather than
            // running it in place.
            profileManager.getProfileStore().loadProfileAsync(currentItem, new ProfileRepository.NoopCallback() {
                @Override
                public void onSuccess(Object profile) {
                    uiHandler.post(loadTask::run);
                }
            });
        } else {
            loadTask.run();
        }

        profileAdapter.setSelected(currentItem);
        binding.aLayout.firstPart.listView.setSelection(profileAdapter.indexOf(currentItem));
        setAddEnabled(!currentItem.builtin);
    }

    /**
     * Shows a popup near the selected list item and dismisses it after 3000 ms. Nothing is shown
     * when the list has no selected view.
     */
    private void showDeletionHint() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View context_menu_layout = inflater.inflate(R.layout.xpad_delete_click_popup, null, false);
        final PopupWindow popup =  new PopupWindow(context_menu_layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popup.setBackgroundDrawable(new BitmapDrawable());

        View selected = binding.aLayout.firstPart.listView.getSelectedView();
        if (selected == null) {
            LOG.warn("ProfileBar::showProfileDeletionPopup can't find selected view, ignore showing popup hints");
            return;
        }
        // showAsDropDown anchors at the item's bottom-left corner, so these offsets move the popup
        // to the item's horizontal middle, half its height up. A 200x100 item shifts it 100 px
        // right and 50 px up.
        popup.showAsDropDown(selected, selected.getWidth()/2, -selected.getHeight()/2);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The popup may already have been dismissed in the meantime, so dismiss is called
                // only while it is still showing.
                if(popup.isShowing()) {
                    popup.dismiss();
                }
            }
        }, 3000);
    }


    /**
     * Runs only when optionsPopup is null, and the menu texts are built just once. Each list
     * position sends one UI handler message, and the popup then closes.
     */
    protected void createOptionsPopup() {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
            menuItems.add(context.getString(R.string.xpad_option_menu_preview));
            menuItems.add(context.getString(R.string.xpad_option_menu_exportprofile));
            menuItems.add(context.getString(R.string.xpad_option_menu_getmore));
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View context_menu_layout = inflater.inflate(R.layout.xpad_profile_option_menu, null, false);

        optionsPopup =  new PopupWindow(context_menu_layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable());

        final ListView listView = (ListView) context_menu_layout.findViewById(R.id.context_menu_listview);
        listView.setAdapter(new ArrayAdapter(context.getApplicationContext(), R.layout.xpad_profile_option_menu_item, R.id.option_menu_item_title, menuItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View sourceView, int sourcePos, long id) {
                LOG.trace("position:{}", sourcePos);
                // Positions follow menuItems order: preview sends 505 with arg1 0, export profile
                // sends 506, and get more sends 507.
                switch (sourcePos) {
                    case 0:
                        uiHandler.obtainMessage(505, 0, 0).sendToTarget();
                        break;
                    case 1:
                        uiHandler.obtainMessage(506).sendToTarget();
                        break;
                    case 2:
                        uiHandler.obtainMessage(507).sendToTarget();
                        break;
                }

                optionsPopup.dismiss();
            }
        });
    }

    /**
     * Progress starts at the stored widget alpha, read only at creation, not on each show.
     * Dragging sets overlay opacity live as 0.9 - progress/100, so progress 30 gives 0.6. The
     * value is saved only when the drag stops.
     */
    protected void createBrightnessPopup() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View context_menu_layout = inflater.inflate(R.layout.xpad_brightness_menu, null, false);

        brightnessPopup =  new PopupWindow( context_menu_layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true );
        brightnessPopup.setBackgroundDrawable(new BitmapDrawable());

        SeekBar seekBar = (SeekBar) context_menu_layout.findViewById(R.id.brightness_menu_alpha);
        seekBar.setProgress(preferences.getWidgetAlpha(0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                preferences.setWidgetAlpha(seekBar.getProgress());
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setOpacity(0.9f - (float)progress / 100.f);
            }
        });
    }

    /**
     * OK sends message 509 only for a non-built-in current profile, carrying saveToExternal's
     * result under PROFILE_NAME; the popup closes either way. currentItem is read at click time,
     * so the cached popup always acts on the current profile.
     */
    protected void createSavePopup() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View context_menu_layout = inflater.inflate(R.layout.xpad_profile_save_menu, null, false);

        savePopup =  new PopupWindow( context_menu_layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true );
        savePopup.setBackgroundDrawable(new BitmapDrawable());

        ImageView ok = (ImageView) context_menu_layout.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                if (currentItem != null && !currentItem.builtin) {
                    Message msg = uiHandler.obtainMessage(509);
                    msg.getData().putString("PROFILE_NAME", currentItem.saveToExternal());
                    uiHandler.sendMessage(msg);
                }
                savePopup.dismiss();
            }
        });
    }

    /**
     * Reports the root view's visibility, not the profile panel that setBarVisible controls.
     */
    public boolean isBarShown() {
        return binding.getRoot().getVisibility() == View.VISIBLE;
    }

    /**
     * Closes one layer per press: the profile panel, then the key panel, then the editor. Only
     * when none of them was open does it re-enable ProfileFileSync and return false, leaving back
     * handling to the caller.
     */
    public boolean onBackPressed() {
        if (binding.aLayout.firstPart.panelLayout.isShown()) {
            setBarVisible(View.GONE, true);
            return true;
        } else if (binding.aLayout.secondPart.getRoot().isShown()) {
            setListVisible(View.GONE, true);
            return true;
        } else if (editor.dismissIfShown()) {
            return true;
        }

        ProfileFileSync.setEnabled(true);
        return false;
    }

    /**
     * Undoes the constructor's wiring: the root leaves the container, list adapter and listeners
     * are cleared, the bar detaches and the editor is released.
     */
    public void release() {
        binding.getRoot().setOnTouchListener(null);
        container.removeView(binding.getRoot());
        HorizontalListView mProfileListView = binding.aLayout.firstPart.listView;
        if (mProfileListView != null) {
            mProfileListView.setAdapter(null);
            mProfileListView.setOnItemClickListener(null);
            mProfileListView.setOnAuxiliaryStateChangeListener(null);
        }
        profileAdapter.clear();
        keyController.detach();
        binding.aLayout.secondPart.footerLayout.setOnTouchListener(null);
        editor.release();
        System.gc();
    }

    /**
     * When saveState recorded an open editor, this restores it and sends 504 with arg1 1, as
     * opening the editor does. Both panels are hidden without animation.
     */
    public void restoreState(final Bundle state) {
        boolean shown = state.getBoolean("isInEditor", false);
        if (shown) {
            editor.restoreState(state);

            Message msg = uiHandler.obtainMessage(504);
            msg.arg1 = 1;
            uiHandler.sendMessage(msg);

            setBarVisible(View.GONE, false);
            setListVisible(View.GONE, false);
        }
    }

    /**
     * isInEditor is written only while the editor is showing; restoreState's default of false
     * covers the other case.
     */
    public void saveState(final Bundle state) {
        boolean shown = editor.isShown();
        if (shown) {
            state.putBoolean("isInEditor", shown);
            editor.saveState(state);
        }
    }

    /**
     * Receives touches on binding.view that the down-press handling there does not consume.
     */
    public void setTouchListener(View.OnTouchListener l)
    {
        touchListener = l;
    }

    /**
     * View.isShown also needs every ancestor visible, so while the root is hidden this always
     * takes the show branch.
     */
    public void toggleProfiles()
    {
        if (binding == null) {
            return;
        }
        if (binding.aLayout.secondPart.getRoot().isShown()) {
            setListVisible(View.GONE, true);
        } else {
            setListVisible(View.VISIBLE, true);
        }
    }

    /**
     * Flips the widget overlay between VISIBLE and INVISIBLE, and sets keyIcon6 and the draggable
     * bar's touch_mode_icon to the matching icon.
     */
    public void toggleKeys()
    {
        if (overlayController.getVisibility() == View.VISIBLE) {
            overlayController.setVisibility(View.INVISIBLE);
            binding.aLayout.secondPart.keyIcon6.setImageResource(R.drawable.xpad_key_list_off);
            ((ImageView)keyController.findChildView(R.id.touch_mode_icon)).setImageResource(R.drawable.xpad_key_list_off);
        } else {
            overlayController.setVisibility(View.VISIBLE);
            binding.aLayout.secondPart.keyIcon6.setImageResource(R.drawable.xpad_key_list_on);
            ((ImageView)keyController.findChildView(R.id.touch_mode_icon)).setImageResource(R.drawable.xpad_key_list_on);
        }
    }

    public void setOpacity(float level) {
        overlayController.setAlpha(level);
    }

    /**
     * The draggable bar's profile_manager_icon and touch_mode_icon toggle the key panel and the keys.
     * The key panel's buttons are its binding's icons: the footer icon folds the panel, 5 opens the
     * profile bar, 6 shows the keys, 7 options, 8 brightness, 9 add, 10 edit, 11 hides the bar, 12 saves.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.profile_manager_icon) {
            toggleProfiles();
        } else if (id == R.id.touch_mode_icon) {
            toggleKeys();
        } else if (id == R.id.footer_icon) {
            if (binding.aLayout.firstPart.panelLayout.isShown()) {
                setBarVisible(View.GONE, true);
            } else {
                toggleProfiles();
            }
        } else if (id == R.id.key_icon5) {
            toggleBar();
        } else if (id == R.id.key_icon6) {
            LOG.debug("SHOW HIDE ALL KEYS");
            toggleKeys();
        } else if (id == R.id.key_icon7) {
            toggleOptionsPopup(v);
        } else if (id == R.id.key_icon8) {
            toggleBrightnessPopup(v);
        } else if (id == R.id.key_icon9) {
            // The new profile is sized to the screen in dp.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = ViewUtil.pxToDpFromMetrics(metrics, metrics.widthPixels);
            int height = ViewUtil.pxToDpFromMetrics(metrics, metrics.heightPixels);

            // A null current item counts as not built-in.
            editor.bindProfile(new ProfileInfo(width, height), currentItem != null ? currentItem.builtin : false);
            editor.showEditor(true);

            // Opening the editor sends 504 with arg1 1; finishEditing sends 504 with arg1 0 on
            // closing.
            Message msg = uiHandler.obtainMessage(504);
            msg.arg1 = 1;
            uiHandler.sendMessage(msg);

            setBarVisible(View.GONE, true);
            setListVisible(View.GONE, true);
            // Panels and draggable bar are hidden while the editor is open; finishEditing later
            // shows the key panel again.
            setKeysVisible(View.GONE);
        } else if (id == R.id.key_icon10) {
            // Editing needs loaded info. As in switchProfile, the info is loaded asynchronously
            // when missing, and loadTask reads currentItem when it runs.
            if (currentItem != null) {
                Runnable loadTask = () -> {
                    ProfileInfo info = currentItem.getProfileInfo();
                    if (info == null) {
                        LOG.warn("Can't get profile for item:{}", currentItem);
                        return;
                    }
                    editor.bindProfile(info, currentItem.builtin);
                    editor.showEditor(false);

                    Message msg = uiHandler.obtainMessage(504);
                    msg.arg1 = 1;
                    uiHandler.sendMessage(msg);

                    // Hidden only once the editor has opened.
                    setBarVisible(View.GONE, true);
                    setListVisible(View.GONE, true);
                    setKeysVisible(View.GONE);
                };

                if (currentItem.getProfileInfo() == null) {
                    profileManager.getProfileStore().loadProfileAsync(currentItem, new ProfileRepository.NoopCallback() {
                        @Override
                        public void onSuccess(Object profile) {
                            uiHandler.post(loadTask::run);
                        }
                    });
                } else {
                    loadTask.run();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.xpad_toast_profile_not_selected), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.key_icon12) {
            toggleSavePopup(v);
        } else if (id == R.id.key_icon11) {
            hide();
        }
    }

    /**
     * Hides bar and list, then the root, and stops list selections from switching profiles.
     * Message 501 carries FALSE here and TRUE in show.
     */
    public void hide() {
        setBarVisible(View.GONE, true);
        setListVisible(View.GONE, true);

        binding.getRoot().setVisibility(View.GONE);

        profileAdapter.setSelectionListener(null);

        if (overlayController.isShown()) {
            overlayController.hide();
        }

        uiHandler.obtainMessage(501, Boolean.FALSE).sendToTarget();
    }

    /**
     * Clears currentItem: until a profile is switched to, add treats the item as not built-in,
     * edit shows the not-selected toast and save sends nothing. Both panels start hidden without
     * animation.
     */
    public void show() {
        binding.getRoot().setVisibility(View.VISIBLE);
        currentItem = null;

        setBarVisible(View.GONE, false);
        setListVisible(View.GONE, false);

        profileAdapter.setSelectionListener(profileSelectionListener);

        uiHandler.obtainMessage(501, Boolean.TRUE).sendToTarget();
    }

    /**
     * Created on first use and reused afterwards; a press while it is showing dismisses it
     * instead.
     */
    private void toggleOptionsPopup(View anchorView) {
        if (optionsPopup == null) {
            createOptionsPopup();
        }

        if (optionsPopup.isShowing()) {
            optionsPopup.dismiss();
            return;
        }

        optionsPopup.showAsDropDown(anchorView);
    }

    /**
     * Same lazy creation and toggling as the options popup, so the seek bar keeps the alpha it was
     * created with.
     */
    private void toggleBrightnessPopup(View anchorView) {
        if (brightnessPopup == null) {
            createBrightnessPopup();
        }

        if( brightnessPopup.isShowing() ) {
            brightnessPopup.dismiss();
            return;
        }

        brightnessPopup.showAsDropDown(anchorView);
    }

    /**
     * Toggles the profile panel. When opening, it scrolls the list to the selection and, once
     * after the first committed edit, posts the deletion hint 300 ms later through messageHandler.
     */
    private void toggleBar() {
        if (binding != null) {
            if (binding.aLayout.firstPart.panelLayout.isShown()) {
                setBarVisible(View.GONE, true);
            } else {
                setBarVisible(View.VISIBLE, true);

                binding.aLayout.firstPart.listView.scrollToSelection();
                if (preferences.getFirstAddProfile(false)) {
                    preferences.setFirstAddProfile(false);
                    messageHandler.sendEmptyMessageDelayed(ToolbarMessageHandler.MSG_SHOW_HINT, 300);
                }
            }
        }
    }

    /**
     * Shows or hides the profile panel, disabling the other toolbar buttons while it is open and
     * re-enabling them on hiding. With animation, GONE is set only when the fade-out ends, so
     * during the fade isShown stays true and a second hide restarts the fade.
     */
    final void setBarVisible(int visible, boolean animation) {
        if (binding == null) {
            return;
        }

        if (View.VISIBLE == visible) {
            if (binding.aLayout.firstPart.panelLayout.getVisibility() != View.VISIBLE) {
                if (animation) {
                    binding.aLayout.firstPart.panelLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                }
                binding.aLayout.firstPart.panelLayout.setVisibility(View.VISIBLE);
            }
            // Disables every key panel button except keyIcon5, and every bar icon except
            // open_keyboard_icon.
            setButtonsEnabled(false);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)binding.aLayout.firstPart.panelLayout.getLayoutParams();
            // The panel is placed below the draggable bar by using the bar's height as its top
            // margin.
            layoutParams.topMargin = keyController.getBarHeight();
        } else {
            if (View.GONE != binding.aLayout.firstPart.panelLayout.getVisibility()) {
                if (animation) {
                    Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
 
                        }
                
                        @Override
                        public void onAnimationRepeat(Animation animation) {
 
                        }
                
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            binding.aLayout.firstPart.panelLayout.setVisibility(View.GONE);
                        }

                    });
                    binding.aLayout.firstPart.panelLayout.startAnimation(animation2);
                } else {
                    binding.aLayout.firstPart.panelLayout.setVisibility(View.GONE);
                }
            }
            setButtonsEnabled(true);
        }
    }

    /**
     * Shows or hides the key panel, and sets the draggable bar to the opposite state. Showing also
     * drops the profile panel straight to GONE without a fade. With animation, hiding sets GONE
     * only when the fade-out ends.
     */
    final void setListVisible(int visible, boolean animation) {
        if (binding == null) {
            return;
        }

        if (View.VISIBLE == visible) {
            setKeysVisible(View.GONE);

            if (binding.aLayout.secondPart.getRoot().getVisibility() != View.VISIBLE) {
                if (animation) {
                    binding.aLayout.secondPart.getRoot().startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                }
                binding.aLayout.secondPart.getRoot().setVisibility(View.VISIBLE);
            }
            binding.aLayout.firstPart.panelLayout.setVisibility(View.GONE);
        } else {
            if (View.GONE != binding.aLayout.secondPart.getRoot().getVisibility()) {
                if (animation) {
                    Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            binding.aLayout.secondPart.getRoot().setVisibility(View.GONE);
                        }
                    });
                    binding.aLayout.secondPart.getRoot().startAnimation(animation2);
                } else {
                    binding.aLayout.secondPart.getRoot().setVisibility(View.GONE);
                }
            }
            setKeysVisible(View.VISIBLE);
        }
    }

    private void toggleSavePopup(View anchorView) {
        if ( savePopup == null ) {
            createSavePopup();
        }

        if ( savePopup.isShowing() ) {
            savePopup.dismiss();
            return;
        }

        savePopup.showAsDropDown( anchorView );

    }

    /**
     * Controls the draggable bar, not the widget overlay that toggleKeys flips.
     */
    private void setKeysVisible(int visible) {
        if (keyController == null) {
            return;
        }
        keyController.setBarVisibility(visible);
    }

    /**
     * Sends message 510 at most once per call, at the first button whose up foreground is
     * csg_icon_empty. This applies only to user profiles, and only when the never-show preference
     * is unset.
     */
    private void checkEmptyIcon(boolean needBuiltInCheck, @NonNull ProfileInfo profileInfo){
        if (needBuiltInCheck && !preferences.getNeverShowIconUpdate(false)) {
            for (WidgetInfo info : profileInfo.getWidgetList()) {
                if (DeviceInfo.DeviceType.BUTTON == info.getDeviceType() && "csg_icon_empty".equalsIgnoreCase(info.getForegroundUp())) {
                    uiHandler.obtainMessage(510).sendToTarget();
                    return;
                }
            }
        }
    }

    /**
     * The keyboard buttons stay enabled so the bar can always be toggled; other disabled views
     * drop to 0.5 alpha. After enabling, the save state is re-applied so a built-in profile keeps
     * it disabled.
     */
    private void setButtonsEnabled(boolean enabled) {
        for (int i = 0, end = visibleViews.size(); i < end; i++) {
            View view = visibleViews.valueAt(i);
            // keyIcon5 stays usable because it is the button that closes the profile panel again
            // through toggleBar.
            if (R.id.key_icon5 != view.getId()) {
                view.setEnabled(enabled);
                view.setClickable(enabled);
                view.setAlpha(enabled ? 1.0f : 0.5f);
            }
        }

        for (int i = 0, end = auxiliaryViews.size(); i < end; i++) {
            View view = auxiliaryViews.valueAt(i);
            if (R.id.open_keyboard_icon != view.getId()) {
                view.setEnabled(enabled);
                view.setClickable(enabled);
                view.setAlpha(enabled ? 1.0f : 0.5f);
            }
        }

        if (currentItem != null && enabled) {
            setAddEnabled(!currentItem.builtin);
        }
    }

    /**
     * The save button (keyIcon12) is enabled only for non-built-in profiles.
     */
    private void setAddEnabled(boolean enabled) {
        View view = binding.aLayout.secondPart.keyIcon12;

        view.setEnabled(enabled);
        view.setClickable(enabled);
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Ids the draggable bar does not have are skipped, so setButtonsEnabled only touches the views
     * that were found.
     */
    private void collectAuxViews(DraggableBarOverlay keyController) {
        auxiliaryViews.clear();

        int[] ids = {R.id.profile_manager_icon, R.id.touch_mode_icon, R.id.open_keyboard_icon};
        for (int i = 0; i < ids.length; i++) {
            View view = keyController.findChildView(ids[i]);
            if (view != null) {
                auxiliaryViews.put(view.getId(), view);
            }
        }
    }

    /**
     * Creates profileManager and the adapter, then wires the list. A long press enters edit mode,
     * and the arrows follow the list's auxiliary state.
     */
    private void setupProfileList(Context context, int provider)
    {
        HorizontalListView mProfileListView = binding.aLayout.firstPart.listView;

        profileManager = new ProfileManager(context);
        profileAdapter = new ProfileListAdapter2(context, profileManager, provider, channel);
        mProfileListView.setAdapter(profileAdapter);
        mProfileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                profileAdapter.setEditMode(true);
                return true;
            }
        });
        mProfileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (profileAdapter.isEditMode()) {
                    profileAdapter.setEditMode(false);
                } else {
                    // A tap outside edit mode switches profile and closes the profile panel at
                    // once. The key panel is shown only on the first tap ever, while the
                    // first-init preference is still true, and hidden on every later tap.
                    switchProfile((Profile) profileAdapter.getItem(position));

                    setBarVisible(View.GONE, false);
                    if (preferences.getFirstInit(true)) {
                        preferences.setFirstInit(false);
                        setListVisible(View.VISIBLE, false);
                    } else {
                        setListVisible(View.GONE, false);
                    }
                }
            }
        });
        mProfileListView.setOnAuxiliaryStateChangeListener(new HorizontalListView.AuxiliaryStateListener() {
            private final View leftArrow = binding.aLayout.firstPart.leftArrow;
            private final View rightArrow = binding.aLayout.firstPart.rightArrow;

            @Override
            public void onAuxiliaryStateChanged(int state) {
                // Bit 0 shows the left arrow and bit 1 the right: state 3 shows both, 2 only the
                // right, 0 neither.
                leftArrow.setVisibility((state & 1) > 0 ? View.VISIBLE : View.INVISIBLE);
                rightArrow.setVisibility((state & 2) > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * A Handler whose work is all done in the callback given to its constructor. The constants are
     * the what values that callback dispatches; toggleBar posts MSG_SHOW_HINT.
     */
    public static class ToolbarMessageHandler extends Handler {
        public static final int MSG_TOGGLE_PROFILES = 1;
        public static final int MSG_TOGGLE_KEYS = 2;
        public static final int MSG_TOGGLE_BAR = 3;
        public static final int MSG_SHOW_HINT = 4;

        public static final int MSG_HIDE_BAR = 5;
        public static final int MSG_HIDE_ALL = 6;

        /**
         * Handler(Callback) binds to the Looper of the thread that builds the controller.
         */
        public ToolbarMessageHandler(Callback callback) {
            super(callback);
        }
    }
}
