/*
 * Runs an overlay editor for a gamepad profile: the constructor inflates it into the container and
 * hides it, bindProfile loads a profile into the shared DefaultWidgetHost and builds one
 * DraggableWidgetView per widget, and showEditor makes the overlay visible. Widgets are moved by
 * drag and drop over the root view, removed by dropping them on the icon, and added or edited
 * through WidgetWizardFragment, which calls back into addWidget and updateWidget. Toolbar clicks
 * go through onClick to handleAction, which shows confirmation or save dialogs that end in
 * saveProfile, cancelEdit or deleteProfile. Each of those clears the widgets, drops the host's
 * profile, reports to EditorCallback and hides the overlay, so bindProfile must run again before
 * the next save.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.utils.PreferenceUtils;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.BaseWidget;
import com.galsario.remote.xpad.DefaultWidgetHost;
import com.galsario.remote.xpad.GamepadUtils;
import com.galsario.remote.xpad.dialog.WidgetWizardFragment;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.view.GridDrawable;

import app.R;
import app.ui.binding2.EditorFrameBinding;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for editing xpad.
 */
public class XpadEditor implements View.OnClickListener {
    /**
     * Logger shared by every method in this class; most calls are trace level.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");
    /**
     * Preference key read by showEditor; it is absent, and so read as true, until the first
     * showEditor call stores false.
     */
    private static final String FIRST_RUN_PREF = "XPAD_EDIT_FIRST_RUN";

    /**
     * Version stamped onto every profile that saveProfile writes.
     */
    private static final float PROFILE_VERSION = 3.0f;

    /**
     * Passed to each widget wizard and used by showEditor for its one-time first-run message.
     */
    private final Handler handler;
    private final int layerIndex;
    /**
     * Host holding the profile being edited; every DraggableWidgetView is initialised against it
     * and detached from it on removal.
     */
    private final DefaultWidgetHost profileHolder;
    private final SessionInputListener inputHandler;
    /**
     * Views currently on the panel; their order is the order in which saveProfile and saveState
     * add widgets back to the profile.
     */
    private final List<DraggableWidgetView> widgets = new ArrayList<>();

    private final EditorFrameBinding binding;


    private EditorCallback callback;
    private ViewGroup container;
    private final Context context;
    /**
     * Sent to EditorCallback.save as the addNew flag; set by showEditor and forced to true by a
     * confirmed Save As.
     */
    private boolean addingProfile;
    /**
     * When true and an existing profile is edited, showEditor hides Save and Delete and locks the
     * title.
     */
    private boolean builtIn;
    /**
     * Last wizard shown, kept so saveState can remove it before the state is written.
     */
    private WidgetWizardFragment wizardDialog;

    // Hides the soft keyboard when the title loses focus
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus is what the touch listener below causes, so touching the toolbar or
            // panel also closes the keyboard.
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binding.toolbar.titleEdit.getWindowToken(), 0);
            }
        }
    };

    /**
     * Set on the toolbar and the panel: moving focus from the title to the panel fires
     * focusListener, which hides the keyboard, and returning true keeps touches from reaching
     * views behind the overlay.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (binding.toolbar.titleEdit.hasFocus()) {
                binding.panel.requestFocus();
            }
            // Consume all touch events
            return true;
        }
    };

    // Tracks widgets dragged over the editor
    private final View.OnDragListener dragListener = new View.OnDragListener() {
        // Last pointer position inside the editor; -1 means no location has been seen since the
        // drag entered.
        private float lastX = -1, lastY = -1;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Returning false from ACTION_DRAG_STARTED opts out of the whole drag, so only drags
            // whose local state is a DraggableWidgetView reach the later cases.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return event.getLocalState() instanceof DraggableWidgetView;
                // The dragged widget is hidden while it is over the editor and the location is
                // reset, so a stale position from an earlier pass is not reused.
                case DragEvent.ACTION_DRAG_ENTERED:
                    lastX = -1;
                    lastY = -1;
                    ((DraggableWidgetView) event.getLocalState()).hide();
                    break;
                // Leaving the editor puts the widget back at the last position seen inside it; if
                // no location arrived, it stays hidden.
                case DragEvent.ACTION_DRAG_EXITED:
                    if (lastX != -1 && lastY != -1) {
                        ((DraggableWidgetView) event.getLocalState()).showAt(lastX, lastY);
                    }
                    break;
                // On drop the widget is shown at the last ACTION_DRAG_LOCATION coordinates, which
                // are relative to the root view.
                case DragEvent.ACTION_DROP:
                    ((DraggableWidgetView) event.getLocalState()).showAt(lastX, lastY);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    lastX = event.getX();
                    lastY = event.getY();
            }
            return true;
        }
    };


    // Show add wizard
    private final View.OnClickListener wizardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAddWizard();
        }
    };

    // Drop on trash
    private final View.OnDragListener trashDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Accepts the same drags as the editor's root listener; a drop here deletes the
            // dragged widget through removeWidget instead of moving it.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return event.getLocalState() instanceof DraggableWidgetView;
                case DragEvent.ACTION_DROP:
                    DraggableWidgetView self = (DraggableWidgetView) event.getLocalState();
                    removeWidget(self);
            }
            return true;
        }
    };

    /**
     * Builds a view for one widget, records it in widgets and adds it to the panel; used both when
     * binding a profile and when the wizard adds a widget.
     */
    private void createWidgetView(final WidgetInfo item) {
        LOG.trace("item:{}", item);

        DraggableWidgetView dragEventView = new DraggableWidgetView(this, binding.panel, inputHandler);
        dragEventView.init(profileHolder, item);
        widgets.add(dragEventView);

        // The widget sets its own position and size on these WRAP_CONTENT params before the view
        // is added.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dragEventView.applyLayoutParams(params);
        binding.panel.addView(dragEventView.getView(), params);
    }

    /**
     * Discards unsaved changes; the host's profile is not written back before clearWidgets drops
     * it.
     */
    private void cancelEdit() {
        LOG.trace("");
        clearWidgets();
        callback.cancel();
        hideEditor();
    }

    /**
     * Removes every widget view from the panel and empties the list, then unsets the host's
     * profile, so getProfile returns null until the next bindProfile.
     */
    private void clearWidgets() {
        for (BaseWidget v : widgets) {
            binding.panel.removeView(v.getView());
        }
        widgets.clear();
        profileHolder.setProfile(null);
    }

    /**
     * Makes an editable copy of a widget's info so the wizard can change it without touching the
     * widget on the panel; e.g. a BUTTON becomes a new EditableButtonInfo built from the
     * ButtonInfo.
     */
    private WidgetInfo toTypedWidget(WidgetInfo widgetInfo) {
        switch (widgetInfo.getDeviceType()) {
            case JOYSTICK:
                return new EditableJoystickInfo((JoystickInfo) widgetInfo);
            case BUTTON:
                return new EditableButtonInfo((ButtonInfo) widgetInfo);
            case TRACKPOINT:
                // Track points are copied into a plain TrackPointInfo rather than an editable
                // subclass.
                return new TrackPointInfo((TrackPointInfo) widgetInfo);
            case SCROLLBAR:
                return new EditableScrollbarInfo((ScrollbarInfo) widgetInfo);
            case SCROLLWHEEL:
                return new EditableScrollWheelInfo((ScrollWheelInfo) widgetInfo);
            case NUMERICKEYPAD:
                return new EditableNumericKeypadInfo((NumericKeypadInfo) widgetInfo);
            // Covers any device type not listed above; bindProfile only creates views for these
            // six types.
            default:
                throw new IllegalArgumentException("invalid widget type: " + widgetInfo.getDeviceType());
        }
    }

    private void deleteProfile() {
        clearWidgets();
        callback.delete();
        hideEditor();
    }

    /**
     * Writes the panel's widgets into the bound profile and hands it to the callback; requires a
     * profile from bindProfile, otherwise it throws AssertionError.
     */
    private void saveProfile(Bitmap bitmap) {
        LOG.trace("");
        if (profileHolder.getProfile() == null) {
            throw new AssertionError();
        }

        ProfileInfo profileInfo = profileHolder.getProfile();
        // The old widget list is cleared first so the profile holds exactly the widgets now on the
        // panel.
        profileInfo.clearContent();

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        profileInfo.setVersion(PROFILE_VERSION);
        // Width and height are stored in dp, converted from the display's current pixel size by
        // ViewUtil.pxToDpFromMetrics.
        profileInfo.setWidth(ViewUtil.pxToDpFromMetrics(metrics, metrics.widthPixels));
        profileInfo.setHeight(ViewUtil.pxToDpFromMetrics(metrics, metrics.heightPixels));

        // refreshLayout runs before getInfo so each saved info reflects the widget's current
        // position on the panel.
        for (DraggableWidgetView draggableWidgetView : widgets) {
            draggableWidgetView.refreshLayout();
            profileInfo.addDevice(draggableWidgetView.getInfo());
        }

        // Clearing unsets the host's profile, but the local profileInfo reference is still used
        // below.
        clearWidgets();

        // The title is read after clearWidgets, so a title set by the save dialog's positive
        // button is the one saved.
        profileInfo.setTitle(binding.toolbar.titleEdit.getText().toString());
        callback.save(profileInfo, addingProfile, bitmap);
        hideEditor();
    }

    /**
     * Highlighting is turned off only for the capture so the preview and saved bitmap show the pad
     * without it, then turned back on for every widget.
     */
    private Bitmap captureScreenshot() {
        for (DraggableWidgetView widget : widgets) {
            widget.setHighlight(false);
        }
        Bitmap bitmap = GamepadUtils.captureView(binding.panel);
        for (DraggableWidgetView widget : widgets) {
            widget.setHighlight(true);
        }
        return bitmap;
    }

    /**
     * The context is later cast to FragmentActivity to show wizards, and it supplies the layout
     * inflater, display metrics and preferences.
     */
    public XpadEditor(Context context, View containerView, EditorCallback callback, Handler handler, int layerIndex, SessionInputListener direct) {
        this.context = context;
        this.container = (ViewGroup) containerView;
        this.callback = callback;
        this.layerIndex = layerIndex;
        this.handler = handler;
        this.inputHandler = direct;

        // One host is created per editor and reused for every profile bound later.
        profileHolder = new DefaultWidgetHost(context, direct);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = EditorFrameBinding.inflateAttached(inflater, container, false);
        binding.toolbar.getRoot().setOnTouchListener(touchListener);
        binding.getRoot().setOnDragListener(dragListener);

        // Both grid arguments after the colour come from getOpacity, which is fixed at 60.
        GridDrawable grid = new GridDrawable(0x6666FFFF, getOpacity(), getOpacity());
        binding.divider.setBackgroundDrawable(grid);

        binding.panel.setOnTouchListener(touchListener);
        bindTrashView();

        // The root is added with the layout params it was inflated with, then hidden until
        // showEditor.
        container.addView(binding.getRoot(), binding.getRoot().getLayoutParams());

        hideEditor();

        // All four toolbar buttons share this object's onClick, which tells them apart by view id.
        binding.toolbar.saveAsButton.setOnClickListener(this);
        binding.toolbar.saveButton.setOnClickListener(this);
        binding.toolbar.cancelButton.setOnClickListener(this);
        binding.toolbar.deleteButton.setOnClickListener(this);

        binding.toolbar.titleEdit.setOnFocusChangeListener(focusListener);

    }

    /**
     * The icon serves two roles: clicking it opens the add wizard, dropping a widget on it deletes
     * the widget.
     */
    private void bindTrashView() {
        binding.icon.setOnDragListener(trashDragListener);
        binding.icon.setOnClickListener(wizardClickListener);
    }

    @Override
    public void onClick(View v) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each button maps to an action code; handleAction picks the dialog from the button id and
        // the variant from the code.
        if (v.getId() == R.id.save_as_button) {
            LOG.debug("SAVEAS");
            handleAction(v.getId(), ACTION_SAVE_AS);
        } else if (v.getId() == R.id.save_button) {
            LOG.debug("SAVE");
            String title = binding.toolbar.titleEdit.getText().toString();
            // Save with an empty title behaves like a first save and asks for a name; with a title
            // it saves under that title without asking.
            if (TextUtils.isEmpty(title)) {
                handleAction(v.getId(), ACTION_SAVE_NEW);
            } else {
                handleAction(v.getId(), ACTION_SAVE);
            }
        } else if (v.getId() == R.id.cancel_button) {
            LOG.debug("CANCEL");
            handleAction(v.getId(), ACTION_CANCEL);
        } else if (v.getId() == R.id.delete_button) {
            LOG.debug("DELETE");
            handleAction(v.getId(), ACTION_DELETE);
        }

        // Runs after every click, including the ones that only open a dialog, so the keyboard is
        // closed before any dialog appears.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.toolbar.titleEdit.getWindowToken(), 0);

    }

    // SaveAsType
    private static final int ACTION_SAVE_AS = 1;
    /**
     * Only the save variants change how the save dialog is built; cancel and delete are chosen by
     * button id alone.
     */
    private static final int ACTION_SAVE = 2;
    private static final int ACTION_SAVE_NEW = 3;
    private static final int ACTION_CANCEL = 4;
    private static final int ACTION_DELETE = 5;

    /**
     * Builds and shows the dialog for a toolbar action; nothing is saved, cancelled or deleted
     * until its positive button is pressed.
     */
    private void handleAction(final int id, final int action) {
        LayoutInflater inflater;
        View dialogView;
        if (id == R.id.save_as_button || id == R.id.save_button) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialogView = inflater.inflate(R.layout.save_profile_dialog, null);
            final EditText input = (EditText) dialogView.findViewById(R.id.profile_name);
            final ImageView preview = (ImageView) dialogView.findViewById(R.id.profile_preview);

            // Names typed in the dialog go through the same filters that GamepadUtils supplies for
            // profile names.
            input.setFilters(GamepadUtils.createNameFilters());

            // Capture xpad screenshot and show preview
            final Bitmap screenshot = captureScreenshot();
            preview.setImageDrawable(new BitmapDrawable(context.getResources(), screenshot));

            // The screenshot taken just above is shown as the preview and is the bitmap later
            // passed to saveProfile.
            final AlertDialog alert = new AlertDialog.Builder(context).create();

            // SAVE copies the current title into the hidden name field so the button-enable checks
            // below see text; SAVE_AS and SAVE_NEW show an empty field with a prompt.
            switch (action) {
                case ACTION_SAVE_AS:
                    alert.setTitle(R.string.save_as_profile_title);
                    alert.setMessage(alert.getContext().getString(R.string.save_profile_message));
                    break;
                case ACTION_SAVE:
                    input.setText(binding.toolbar.titleEdit.getText().toString());
                    input.setVisibility(View.GONE);
                    alert.setTitle(R.string.save_profile_title);
                    break;
                case ACTION_SAVE_NEW:
                    alert.setTitle(R.string.save_profile_title);
                    alert.setMessage(alert.getContext().getString(R.string.save_profile_message));
                    break;
            }
            alert.setView(dialogView);
            alert.setButton(AlertDialog.BUTTON_POSITIVE, alert.getContext().getString(R.string.save_profile_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    LOG.trace("save positive:{}", action);

                    // Only SAVE_AS and SAVE_NEW copy the typed name into the title; SAVE keeps the
                    // existing title.
                    switch (action) {
                        case ACTION_SAVE_AS:
                            binding.toolbar.titleEdit.setText(input.getText().toString());
                            // Save As always reports the result as a new profile, even when an
                            // existing one was being edited.
                            addingProfile = true;
                            break;
                        case ACTION_SAVE_NEW:
                            binding.toolbar.titleEdit.setText(input.getText().toString());
                            break;
                    }
                    saveProfile(screenshot);
                }
            });

            alert.setButton(AlertDialog.BUTTON_NEGATIVE, alert.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            // Remove image from preview imageview
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    preview.setImageDrawable(null);
                }
            });
            // Enabling can only be checked once the dialog is shown, because getButton has nothing
            // to return before that.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // With SAVE the field is hidden and already filled, so the confirm button
                    // stays enabled.
                    if (input.getVisibility() == View.VISIBLE && input.getText().toString().length() == 0) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            });

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Keeps the confirm button enabled only while the name is non-empty, e.g. deleting
                // the last character disables it again.
                @Override
                public void afterTextChanged(Editable s) {
                    if (input.getText().toString().length() > 0) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            });

            alert.show();
        } else if (id == R.id.cancel_button) {
            // Cancel asks for confirmation; only the positive button discards changes through
            // cancelEdit.
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.dialog_icon)
                    .setTitle(R.string.editor_cancel_title)
                    .setMessage(R.string.editor_cancel_message)
                    .setPositiveButton(R.string.editor_cancel_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelEdit();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        } else if (id == R.id.delete_button) {
            // Delete also asks first; the profile itself is removed by the callback, after which
            // the editor is cleared and hidden.
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.dialog_icon)
                    .setTitle(R.string.editor_delete_title)
                    .setPositiveButton(R.string.editor_delete_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteProfile();
                        }
                    })
                    .setNegativeButton(R.string.editor_delete_dismiss, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Shows wizard for editing
     */
    public void showEditWizard(DraggableWidgetView view, WidgetInfo widgetInfo) {
        // The wizard receives the copied info from editWidget and the original view, and later
        // calls updateWidget with its result.
        wizardDialog = new WidgetWizardFragment();
        wizardDialog.initEdit(context, this, view, widgetInfo, handler);
        // The cast and commit are inside the try, so a context that is not a FragmentActivity is
        // logged here instead of thrown.
        try {
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            ft.add(wizardDialog, "XpadWizardDialog");
            ft.setReorderingAllowed(true);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            LOG.error("show xpadJoystickKeyMapDialog error:\n", e);
        }
        // setup runs even when the commit above failed.
        wizardDialog.setup(null);
    }

    /**
     * Makes {@link XpadEditor} useless. Also destroys references, call will throw {@link java.lang.NullPointerException}
     */
    public void release() {
        // Unhooks listeners and detaches the overlay; callback and container become null, so later
        // calls that use them throw NullPointerException.
        binding.toolbar.getRoot().setOnTouchListener(null);
        binding.toolbar.titleEdit.setOnFocusChangeListener(null);
        callback = null;
        binding.panel.removeAllViews();
        container.removeView(binding.getRoot());
        container = null;
    }

    /**
     * @param view {@link DraggableWidgetView} to be updated
     * @param data Updated info
     */
    public void updateWidget(DraggableWidgetView view, WidgetInfo data) {
        // The same DraggableWidgetView object is reused, so it stays in widgets at its original
        // place in the list.
        LOG.trace("data:{}", data);

        // Remove old widget
        View widgetView = view.getView();
        binding.panel.removeView(widgetView);
        // Save layout params so the widget will sit on the same place
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) widgetView.getLayoutParams();

        // Create and inject new widget
        view.release();
        // release and then init rebuild the widget's view from the new data against the same host.
        view.init(profileHolder, data);
        widgetView = view.getView();

        // Update layout params
        view.applyLayoutParams(params);
        // The old params keep the widget in place, but a widget that grew is clamped so it stays
        // inside the panel.
        view.clampToParent(params, binding.panel);
        binding.panel.addView(widgetView, params);
    }

    /**
     * Restore state manually saved
     *
     * @param savedState saved {@link Bundle}
     */
    public void restoreState(Bundle savedState) {
        // Keys match those written by saveState; missing booleans read as false.
        addingProfile = savedState.getBoolean("isAddProfile");
        builtIn = savedState.getBoolean("mCurrentProfileBuiltIn");
        // showEditor runs before the profile is bound, using the builtIn value read just above to
        // set up the toolbar.
        if (savedState.getBoolean("isShown", false)) {
            showEditor(addingProfile);
        }

        // The saved copy contains unsaved widget edits, so bindProfile rebuilds the panel exactly
        // as it was.
        profileHolder.setProfile((ProfileInfo) savedState.getSerializable("mCurrentProfileInfo"));
        builtIn = savedState.getBoolean("mCurrentProfileBuiltIn");
        bindProfile(profileHolder.getProfile(), builtIn);
    }

    /**
     * Recomputes every widget's params in place; passing them back through setLayoutParams makes
     * the view lay out again.
     */
    public void refreshWidgetLayouts() {
        // Reset layout for all widgets
        for (DraggableWidgetView view : widgets) {
            View widgetView = view.getView();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) widgetView.getLayoutParams();
            view.applyLayoutParams(params);
            widgetView.setLayoutParams(params);
        }
    }

    /**
     * Manually save state
     *
     * @param outState {@link Bundle} to hold the state
     */
    public void saveState(Bundle outState) {
        // The wizard is removed immediately, allowing state loss, so it is not part of the state
        // being saved.
        if (wizardDialog != null) {
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            ft.remove(wizardDialog);
            ft.commitNowAllowingStateLoss();
        }
        // A copy of the host's profile with its content replaced by the current views, so edits
        // that have not been saved yet survive a restore.
        ProfileInfo profileInfo = new ProfileInfo(profileHolder.getProfile());
        profileInfo.clearContent();
        for (DraggableWidgetView view : widgets) {
            profileInfo.addDevice(view.getInfo());
        }
        outState.putSerializable("mCurrentProfileInfo", profileInfo);
        // Uses View.isShown, which is true only when the root and all its ancestors are visible.
        outState.putBoolean("isShown", isShown());
        outState.putBoolean("isAddProfile", addingProfile);
        outState.putBoolean("mCurrentProfileBuiltIn", builtIn);
    }

    /**
     * Shows the overlay and sets the toolbar for a new profile or an existing one; a profile
     * should be bound first so builtIn is current.
     */
    public void showEditor(boolean addNewProfile) {
        SharedPreferences spf = PreferenceUtils.getPreferences(context);
        // Sends the first-run message once, then stores false under FIRST_RUN_PREF so later calls
        // skip it.
        if (spf.getBoolean(FIRST_RUN_PREF, true)) {
            Message msg = handler.obtainMessage(508);
            msg.arg1 = 3;
            msg.arg2 = 0;
            handler.sendMessage(msg);
            spf.edit().putBoolean(FIRST_RUN_PREF, false).apply();
        }
        binding.getRoot().setVisibility(View.VISIBLE);
        binding.panel.requestFocus();
        binding.getRoot().bringToFront();
        callback.onShown();

        // Stored before the toolbar is set so the save dialog later reports the right addNew
        // value.
        addingProfile = addNewProfile;
        // A new profile can only be saved or cancelled; the title gets focus and the keyboard so a
        // name can be typed at once.
        if (addNewProfile) {
            binding.toolbar.saveButton.setVisibility(View.VISIBLE);
            binding.toolbar.saveAsButton.setVisibility(View.GONE);
            binding.toolbar.cancelButton.setVisibility(View.VISIBLE);
            binding.toolbar.deleteButton.setVisibility(View.GONE);
            binding.toolbar.titleEdit.setEnabled(true);
            binding.toolbar.titleEdit.requestFocus();

            InputMethodManager imm = (InputMethodManager) binding.toolbar.titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(binding.toolbar.titleEdit, 0);

        } else {
            // Built-in profiles cannot be overwritten or deleted, so only Save As and Cancel
            // remain.
            if (builtIn) {
                binding.toolbar.saveButton.setVisibility(View.GONE);
                binding.toolbar.deleteButton.setVisibility(View.GONE);
                binding.toolbar.titleEdit.setEnabled(false);
            } else {
                binding.toolbar.saveButton.setVisibility(View.VISIBLE);
                binding.toolbar.deleteButton.setVisibility(View.VISIBLE);
                binding.toolbar.titleEdit.setEnabled(true);
            }
            binding.toolbar.saveAsButton.setVisibility(View.VISIBLE);
            binding.toolbar.cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the edit wizard on a typed copy of the widget's info; an unsupported device type
     * throws from toTypedWidget.
     */
    public void editWidget(DraggableWidgetView view) {
        WidgetInfo info = view.getInfo();

        // Make a copy and cast it to correct type
        info = toTypedWidget(info);

        // Show editor dialog
        showEditWizard(view, info);
    }

    /**
     * Entry point used by the add wizard; the new widget is created with the default params that
     * the widget applies itself.
     */
    public void addWidget(final WidgetInfo data) {
        LOG.trace("v:{}", data);
        createWidgetView(data);
    }

    /**
     * Sets the host's profile and adds widget views to whatever is already on the panel, so the
     * panel should be cleared first.
     */
    public void bindProfile(ProfileInfo pi, boolean builtIn) {
        LOG.trace("profile:{}, isBuiltIn:{}", pi, builtIn);

        profileHolder.setProfile(pi);
        this.builtIn = builtIn;

        binding.toolbar.titleEdit.setText(pi.getTitle());
        // The listed types are the six that toTypedWidget can copy; other widgets are logged and
        // skipped, so a later save leaves them out.
        for (WidgetInfo widget : pi.getWidgetList()) {
            switch (widget.getDeviceType()) {
                case BUTTON:
                case NUMERICKEYPAD:
                case JOYSTICK:
                case TRACKPOINT:
                case SCROLLWHEEL:
                case SCROLLBAR:
                    createWidgetView(widget);
                    break;
                default:
                    LOG.info("Editor::bindProfile widget dropped:{}", widget);
            }
        }
    }

    /**
     * The widget is detached from the host before its view is taken off the panel and out of the
     * list.
     */
    public void removeWidget(DraggableWidgetView self) {
        LOG.trace("item:{}", self);
        self.onDetach(profileHolder);
        binding.panel.removeView(self.getView());
        widgets.remove(self);
    }

    /**
     * Fixed value used for both opacity arguments of the editor's background grid.
     */
    public int getOpacity() {
        return 60;
    }

    public DefaultWidgetHost getProfileHolder() {
        return profileHolder;
    }


    /**
     * Implemented by the owner: cancel, delete and save are called by the confirmed toolbar
     * actions, each followed by hiding the editor, and onShown by every showEditor call.
     */
    public interface EditorCallback {
        void cancel();

        void delete();

        void save(ProfileInfo profileInfo, boolean addNew, Bitmap bitmap);

        void onShown();
    }

    /**
     * Return layer index of this editor.
     *
     * @return layer index
     */
    public int getLayerIndex() {
        // Kept as given at construction and not used elsewhere in this class.
        return layerIndex;
    }

    /**
     * Only hides the overlay; the widgets and the bound profile stay until one of the clearing
     * paths runs.
     */
    public void hideEditor() {
        binding.getRoot().setVisibility(View.GONE);
    }

    public boolean isShown() {
        return binding.getRoot().isShown();
    }

    /**
     * Dismiss editor if it's shown. Trigger cancel operation.
     *
     * @return true if it's dismissed. false if wasn't shown.
     */
    public boolean dismissIfShown() {
        // The click only opens the cancel confirmation, so true means the dialog was shown, not
        // that the edit was cancelled.
        if (isShown()) {
            binding.toolbar.cancelButton.performClick();
            return true;
        }
        return false;
    }

    /**
     * Opens a wizard for a new widget; its result comes back through addWidget.
     */
    public void showAddWizard() {
        wizardDialog = new WidgetWizardFragment();
        wizardDialog.initAdd(context, this, handler);
        // As in showEditWizard, a failed cast or commit is only logged and setup still runs.
        try {
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            ft.add(wizardDialog, "XpadWizardDialog");
            ft.setReorderingAllowed(true);
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            LOG.error("show xpadJoystickKeyMapDialog error:\n", e);
        }
        wizardDialog.setup(null);
    }
}
