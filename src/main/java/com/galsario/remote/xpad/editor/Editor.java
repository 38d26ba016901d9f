/*
 * Runs an overlay layout editor on top of a play view: it inflates a toolbar and a grid-backed
 * canvas, shows a profile's widgets as EditableWidget views, and lets the user add, edit, replace
 * or remove them. The edited profile sits in a ProfileHolder that every widget is bound to, and
 * the widgets list mirrors the views in contentLayout. Toolbar clicks go through onClick to
 * handleAction, which opens naming or confirmation dialogs. Their listeners call saveProfile,
 * onCancelConfirmed or onDeleteConfirmed, and each of these empties the canvas, notifies the
 * callback and hides the overlay. saveState and restoreState carry an edit across a Bundle using
 * matching keys.
 */
package com.galsario.remote.xpad.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.dialog.XpadWizardDialog;
import com.galsario.remote.xpad.ProfileHolder;
import com.galsario.remote.xpad.XpadUtils;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.view.GridDrawable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Editor implements View.OnClickListener {
    private final static Logger LOG = LoggerFactory.getLogger("ST-XPad");
    /**
     * Written onto the profile on every save.
     */
    private static final float PROFILE_VERSION = 3.0f;

    /**
     * Preference that reads true until show2 has run once.
     */
    private static final String FIRST_RUN_PREF = "XPAD_EDIT_FIRST_RUN";

    /**
     * Passed from onClick to handleAction. Only the save branch uses the mode, and Editor$1 checks
     * 1 and 3 by literal value.
     */
    private static final int MODE_SAVE_AS = 1;
    private static final int MODE_SAVE = 2;
    private static final int MODE_SAVE_NEW = 3;
    private static final int MODE_CANCEL = 4;
    private static final int MODE_DELETE = 5;
    private Editor$EditorCallback callback;
    private final ProfileHolder profileHolder;
    private FrameLayout parentView;
    private FrameLayout rootView;
    /**
     * Package-visible so Editor$3 can move focus onto it.
     */
    RelativeLayout contentLayout;
    private final LinearLayout toolbar;
    private final ImageView addButton;
    /**
     * Holds the profile title, which saveProfile reads. Editor$1 overwrites it from the dialog,
     * and Editor$2 is attached to it.
     */
    final EditText nameEdit;
    /**
     * Passed to every wizard dialog and used for the first-run message in show2.
     */
    private Handler handler;
    private XpadWizardDialog wizardDialog;

    /**
     * Kept in step with the views in contentLayout: addWidgetView, removeWidget and clearWidgets
     * each change both, and replaceWidget keeps the same entry.
     */
    private List<EditableWidget> widgets = new ArrayList<EditableWidget>();
    private int editorType;

    /**
     * True for read-only profiles; show2 then hides Save and Delete and disables the name field.
     */
    private boolean builtInProfile;

    /**
     * Passed to the callback on save; show2 sets it, Editor$1 sets it for save-as, and saveState
     * and restoreState carry it.
     */
    boolean addingProfile;
    final Context context;

    /**
     * Instance initializers run before the constructor body, so these listeners, and the drag
     * listeners declared further down, already exist when the constructor attaches them.
     */
    private View.OnFocusChangeListener focusListener = new Editor$2(this);

    private View.OnTouchListener touchListener = new Editor$3(this);

    public Editor(Context context, FrameLayout playRootView, Editor$EditorCallback callback, Handler handler, int editorType) {
        this.context = context;
        parentView = playRootView;
        this.callback = callback;
        this.editorType = editorType;
        this.handler = handler;
        profileHolder = new ProfileHolder(this.context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the parent but without attaching gives rootView layout params of the
        // parent's type, which addView reuses below.
        rootView = (FrameLayout) inflater.inflate(R.layout.xpad_editor, parentView, false);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.xpad_editor_content);
        toolbar = (LinearLayout) rootView.findViewById(R.id.xpad_editor_bar);
        addButton = (ImageView) rootView.findViewById(R.id.xpad_editor_button_add);
        toolbar.setOnTouchListener(touchListener);
        rootView.setOnDragListener(dragListener);

        // Grid cells are getGridSize pixels in both directions, so 60 by 60.
        GridDrawable gridDrawable = new GridDrawable(0x6666FFFF, getGridSize(), getGridSize());
        rootView.findViewById(R.id.xpad_editor_bg_grid).setBackgroundDrawable(gridDrawable);

        contentLayout.setOnTouchListener(touchListener);
        setupButtons();
        parentView.addView(rootView, rootView.getLayoutParams());
        // The overlay starts hidden and appears only through show2.
        hide();
        toolbar.findViewById(R.id.editor_saveas).setOnClickListener(this);
        toolbar.findViewById(R.id.editor_save).setOnClickListener(this);
        toolbar.findViewById(R.id.editor_cancel).setOnClickListener(this);
        toolbar.findViewById(R.id.editor_delete).setOnClickListener(this);
        // nameEdit is assigned last, but the listeners set up earlier read it only when events
        // arrive, after construction has finished.
        nameEdit = (EditText) toolbar.findViewById(R.id.editor_name);
        nameEdit.setOnFocusChangeListener(focusListener);
    }

    /**
     * Detaches the listeners, empties the canvas and takes the overlay out of its parent. callback
     * and parentView become null, and later saves, cancels or deletes call the callback.
     */
    public void release() {
        toolbar.setOnTouchListener(null);
        nameEdit.setOnFocusChangeListener(null);
        callback = null;
        contentLayout.removeAllViews();
        parentView.removeView(rootView);
        parentView = null;
    }

    /**
     * Installs profile in the holder and adds a view for each supported widget type. Other types
     * are only logged, and because saveProfile rebuilds the device list from widgets, they are
     * absent from the next save. Existing widgets are not removed here.
     */
    public void load(ProfileInfo profile, boolean readOnly) {
        profileHolder.setProfile(profile);
        builtInProfile = readOnly;
        nameEdit.setText(profile.getTitle());
        for (WidgetInfo device : profile.getWidgetList()) {
            switch (device.getDeviceType()) {
            case BUTTON:
            case JOYSTICK:
            case SCROLLBAR:
            case SCROLLWHEEL:
            case NUMERICKEYPAD:
            case TRACKPOINT:
                addWidgetView(device);
                break;
            default:
                LOG.info("widget dropped:" + device);
            }
        }
    }

    public void addWidget(WidgetInfo widgetData) {
        addWidgetView(widgetData);
    }

    /**
     * Wraps the info through createEditableInfo, binds a new EditableWidget to the shared holder,
     * and adds its view with WRAP_CONTENT params that the widget then adjusts.
     */
    private void addWidgetView(WidgetInfo widgetData) {
        widgetData = createEditableInfo(widgetData);
        EditableWidget view = new EditableWidget(this, contentLayout);
        view.bind(profileHolder, widgetData);

        widgets.add(view);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.updateLayoutParams(params);
        contentLayout.addView(view.getView(), params);
    }

    /**
     * Unbinds the widget from the holder, then removes its view and its list entry so the two stay
     * matched.
     */
    public void removeWidget(EditableWidget view) {
        view.unbind(profileHolder);
        contentLayout.removeView(view.getView());
        widgets.remove(view);
    }

    /**
     * Opens the dialog for a toolbar action; only the save branch reads mode.
     */
    private void handleAction(int id, final int mode) {
        switch (id) {
        case R.id.editor_saveas:
        case R.id.editor_save: {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.xpad_editor_save_dialog, null);
            final EditText nameText = (EditText) layout.findViewById(R.id.profile_name);
            ImageView bitmapView = (ImageView) layout.findViewById(R.id.profile_thumbnail);
            nameText.setFilters(XpadUtils.getNameFilters());
            // The thumbnail is taken before the dialog opens, so it shows the canvas without edit
            // decorations.
            final Bitmap thumbnail = captureThumbnail();
            bitmapView.setImageDrawable(new BitmapDrawable(context.getResources(), thumbnail));
            final AlertDialog nameDialog = new AlertDialog.Builder(context).create();
            switch (mode) {
            case MODE_SAVE_AS:
                nameDialog.setTitle(R.string.xpad_edit_profile_name_dialog_title_new);
                nameDialog.setMessage(nameDialog.getContext().getString(R.string.xpad_edit_profile_name_dialog_desc_new));
                break;
            case MODE_SAVE:
                // A plain save copies the toolbar name and hides the input, so the dialog only
                // asks to confirm next to the thumbnail.
                nameText.setText(nameEdit.getText().toString());
                nameText.setVisibility(View.GONE);
                nameDialog.setTitle(R.string.xpad_edit_profile_name_dialog_title);
                break;
            case MODE_SAVE_NEW:
                nameDialog.setTitle(R.string.xpad_edit_profile_name_dialog_title);
                nameDialog.setMessage(nameDialog.getContext().getString(R.string.xpad_edit_profile_name_dialog_desc_new));
                break;
            }
            nameDialog.setView(layout);
            nameDialog.setButton(DialogInterface.BUTTON_POSITIVE, nameDialog.getContext().getString(R.string.xpad_edit_profile_name_dialog_btnsave),
                    new Editor$1(this, mode, nameText, thumbnail));
            nameDialog.setButton(DialogInterface.BUTTON_NEGATIVE, nameDialog.getContext().getString(R.string.cancel_button),
                    new Editor$8(this));

            nameDialog.setOnDismissListener(new Editor$9(this, thumbnail, bitmapView));

            // focus on the input box
            nameDialog.setOnShowListener(new Editor$10(this, nameText));
            nameText.addTextChangedListener(new Editor$11(this, nameText, nameDialog));
            nameDialog.show();
        }
            break;
        case R.id.editor_cancel: {
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.xpad_editor_cancel_dlg_title)
                    .setMessage(R.string.xpad_editor_cancel_dlg_content)
                    .setPositiveButton(R.string.ok_button, new Editor$13(this))
                    .setNegativeButton(R.string.cancel_button, new Editor$12(this)).create().show();
        }
            break;
        case R.id.editor_delete: {
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.xpad_profile_delete_this_dialg)
                    .setPositiveButton(R.string.xpad_profile_delete_dialg_btnDelete, new Editor$15(this))
                    .setNegativeButton(R.string.xpad_profile_delete_dialg_btnCancel, new Editor$14(this)).create().show();
        }
            break;
        }
    }

    /**
     * Keeps the dialog in wizardDialog so refresh and saveState can reach it later.
     */
    public void showWizard(EditableWidget widget, WidgetInfo info) {
        wizardDialog = new XpadWizardDialog(context, this, widget, info, handler);
        wizardDialog.show();
        wizardDialog.initContent(null);
    }

    public void showNewWizard() {
        wizardDialog = new XpadWizardDialog(context, this, handler);
        wizardDialog.show();
        wizardDialog.initContent(null);
    }

    /**
     * Shows an open wizard again and recomputes each widget's layout params in place.
     */
    public void refresh() {
        if (wizardDialog != null && wizardDialog.isShowing()) {
            wizardDialog.show();
        }

        for (EditableWidget ew : widgets) {
            View child = ew.getView();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            ew.updateLayoutParams(params);
            // Setting the edited params back on the view requests a new layout with them.
            child.setLayoutParams(params);
        }
    }

    private final View.OnClickListener addClickListener = new Editor$5(this);

    /**
     * Maps a toolbar id to a mode. Save with an empty name field becomes MODE_SAVE_NEW (3) so the
     * dialog asks for a name; "Racing" gives MODE_SAVE (2). Any click then hides the keyboard.
     */
    @Override
    public void onClick(View v) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (v.getId()) {
        case R.id.editor_cancel:
            LOG.debug("CANCEL");
            handleAction(v.getId(), MODE_CANCEL);
            break;
        case R.id.editor_delete:
            LOG.debug("DELETE");
            handleAction(v.getId(), MODE_DELETE);
            break;
        case R.id.editor_saveas:
            LOG.debug("SAVEAS");
            handleAction(v.getId(), MODE_SAVE_AS);
            break;
        case R.id.editor_save: {
            LOG.debug("SAVE");
            String name = nameEdit.getText().toString();
            handleAction(v.getId(), TextUtils.isEmpty(name) ? MODE_SAVE_NEW : MODE_SAVE);
            break;
        }
        }
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
    }

    /**
     * Turns off each widget's edit decor, snapshots the canvas, then turns the decor back on, so
     * the image shows only the widgets.
     */
    private Bitmap captureThumbnail() {
        for (EditableWidget view : widgets) {
            view.setEditDecorVisible(false);
        }

        Bitmap thumbnail = XpadUtils.captureBitmap(contentLayout);

        for (EditableWidget view : widgets) {
            view.setEditDecorVisible(true);
        }
        return thumbnail;
    }

    /**
     * While the overlay is visible, Back clicks Cancel, which opens the cancel confirmation and
     * returns true. Otherwise it returns false so the caller handles Back.
     */
    public boolean handleBackPressed() {
        if (isShowing()) {
            // click on the cancel button
            toolbar.findViewById(R.id.editor_cancel).performClick();
            return true;
        }
        return false;
    }

    private final View.OnDragListener dragListener = new Editor$4(this);

    private final View.OnDragListener addDragListener = new Editor$6(this);

    /**
     * Rebuilds the held profile from the widgets: it clears the content, sets the version and the
     * screen size in dp, then syncs and adds each widget's info. It requires a loaded profile and
     * throws AssertionError if none is held.
     */
    void saveProfile(Bitmap thumbnail) {
        if (profileHolder.getProfile() == null) {
            throw new AssertionError();
        }
        ProfileInfo profile = profileHolder.getProfile();
        profile.clearContent();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        profile.setVersion(PROFILE_VERSION);
        profile.setWidth(ViewUtil.pxToDp(dm, dm.widthPixels));
        profile.setHeight(ViewUtil.pxToDp(dm, dm.heightPixels));
        for (EditableWidget view : widgets) {
            view.syncInfo();
            profile.addDevice(view.getWidgetInfo());
        }
        // clearWidgets nulls the holder's profile, but the local profile still refers to the
        // rebuilt object. nameEdit is untouched, so the title read next is still the current one.
        clearWidgets();

        profile.setTitle(nameEdit.getText().toString());
        callback.onSave(profile, addingProfile, thumbnail);
        hide();
    }

    /**
     * Called from Editor$13 after the user confirms: the canvas is emptied without writing back to
     * the profile.
     */
    final void onCancelConfirmed() {
        clearWidgets();
        callback.onCancel();
        hide();
    }

    /**
     * Called from Editor$15; the delete itself is left to the callback.
     */
    final void onDeleteConfirmed() {
        clearWidgets();
        callback.onDelete();
        hide();
    }

    /**
     * Removes each widget view, empties the list and drops the held profile. Widgets are not
     * unbound one by one as in removeWidget.
     */
    private void clearWidgets() {
        for (EditableWidget view : widgets) {
            contentLayout.removeView(view.getView());
        }
        widgets.clear();
        profileHolder.setProfile(null);
    }

    /**
     * On the first show it sends message 508 with arg1 3 and arg2 0, and commit stores the flag
     * synchronously so this happens only once.
     */
    public void show2(boolean isAddProfile) {
        SharedPreferences sharePref = Common.getPreferences(context);
        if (sharePref.getBoolean(FIRST_RUN_PREF, true)) {
            Message message = handler.obtainMessage(508);
            message.arg1 = 3;
            message.arg2 = 0;
            handler.sendMessage(message);
            sharePref.edit().putBoolean(FIRST_RUN_PREF, false).commit();
        }

        rootView.setVisibility(View.VISIBLE);
        contentLayout.requestFocus();
        rootView.bringToFront();
        callback.onShow();

        addingProfile = isAddProfile;
        // A new profile shows only Save and Cancel and raises the keyboard on the name field. An
        // existing profile always shows Save-as and Cancel, and shows Save and Delete only when it
        // is not built-in.
        if (isAddProfile) {
            toolbar.findViewById(R.id.editor_save).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.editor_saveas).setVisibility(View.GONE);
            toolbar.findViewById(R.id.editor_cancel).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.editor_delete).setVisibility(View.GONE);
            nameEdit.setEnabled(true);
            nameEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameEdit, 0);
        } else {
            if (builtInProfile) {
                toolbar.findViewById(R.id.editor_save).setVisibility(View.GONE);
                toolbar.findViewById(R.id.editor_delete).setVisibility(View.GONE);
                nameEdit.setEnabled(false);
            } else {
                toolbar.findViewById(R.id.editor_save).setVisibility(View.VISIBLE);
                toolbar.findViewById(R.id.editor_delete).setVisibility(View.VISIBLE);
                nameEdit.setEnabled(true);
            }
            toolbar.findViewById(R.id.editor_saveas).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.editor_cancel).setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * isShown is true only when rootView and each of its ancestors are visible.
     */
    public boolean isShowing() {
        return rootView.isShown();
    }

    /**
     * Dismisses any open wizard, then stores a copy of the profile whose devices are the current
     * widget infos without syncInfo, plus the visibility and the two flags, under the keys
     * restoreState reads.
     */
    public void saveState(Bundle outBundle) {       
        if (wizardDialog != null && wizardDialog.isShowing()) {
          wizardDialog.dismiss();
        }

        ProfileInfo info = new ProfileInfo(profileHolder.getProfile());
        info.clearContent();
        for (EditableWidget view : widgets) {
            info.addDevice(view.getWidgetInfo());
        }

        outBundle.putSerializable("mCurrentProfileInfo", info);
        outBundle.putBoolean("isShown", isShowing());
        outBundle.putBoolean("isAddProfile", addingProfile);
        outBundle.putBoolean("mCurrentProfileBuiltIn", builtInProfile);
    }

    /**
     * Reads the flags, reopens the overlay if it was shown, then installs the saved profile and
     * loads its widgets.
     */
    public void restoreState(Bundle savedInstanceState) {
        addingProfile = savedInstanceState.getBoolean("isAddProfile");
        builtInProfile = savedInstanceState.getBoolean("mCurrentProfileBuiltIn");
        if (savedInstanceState.getBoolean("isShown", false)) {
            show2(addingProfile);
        }
        profileHolder.setProfile((ProfileInfo) savedInstanceState.getSerializable("mCurrentProfileInfo"));
        builtInProfile = savedInstanceState.getBoolean("mCurrentProfileBuiltIn");
        load(profileHolder.getProfile(), builtInProfile);
    }

    public int getEditorType() {
        return editorType;
    }

    /**
     * Fixed pixel size of a background grid cell, used for both width and height.
     */
    public int getGridSize() {
        return 60;
    }

    private void setupButtons() {
        addButton.setOnDragListener(addDragListener);
        addButton.setOnClickListener(addClickListener);
    }

    public ProfileHolder getProfileHolder() {
        return profileHolder;
    }

    /**
     * Gives an existing widget new info while keeping its spot: the old params are read before
     * release, the rebound view gets updated params and is fitted into the canvas before it is
     * added again. The widgets list entry stays the same object.
     */
    public void replaceWidget(EditableWidget view, WidgetInfo newInfo) {
        View child = view.getView();
        contentLayout.removeView(child);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
        view.release();
        view.bind(profileHolder, newInfo);
        // The view is read again after bind instead of reusing the earlier reference.
        child = view.getView();
        view.updateLayoutParams(params);
        view.fitInParent(params, contentLayout);
        contentLayout.addView(child, params);
    }

    /**
     * Maps each device type to the info class built from it, using a plain TrackPointInfo for
     * TRACKPOINT. Any other type throws; load filters those types out before they get here.
     */
    private WidgetInfo createEditableInfo(WidgetInfo info) {
        switch (info.getDeviceType()) {
        case BUTTON:
            return new EditableButtonInfo((ButtonInfo) info);
        case JOYSTICK:
            return new EditableJoystickInfo((JoystickInfo) info);
        case SCROLLBAR:
            return new EditableScrollBarInfo((ScrollbarInfo) info);
        case SCROLLWHEEL:
            return new EditableScrollWheelInfo((ScrollWheelInfo) info);
        case NUMERICKEYPAD:
            return new EditableNumericKeypadInfo((NumericKeypadInfo) info);
        case TRACKPOINT:
            return new TrackPointInfo((TrackPointInfo) info);
        default:
            throw new IllegalArgumentException("invalid widget type: " + info.getDeviceType());
        }
    }

    /**
     * Opens the wizard with new info built by createEditableInfo from the widget's current info.
     */
    public void editWidget(EditableWidget widget) {
        showWizard(widget, createEditableInfo(widget.getWidgetInfo()));
    }
}
