/*
 * Wizard page that maps a joystick's four directions to keys and picks 4-way or 8-way mode. Each
 * direction button stores its XpadGridIcon, an image paired with an event code, as its view tag;
 * tapping a button opens the key-map dialog, whose onKeySelected callback rebinds that button.
 * bindWidget copies an existing widget's actions and mode into the views, and getWidgetInfo writes
 * them back through applyJoystickConfig, creating the widget with fixed defaults when there is
 * none. The views are found in initViews, called from attachContext, so attachContext must run
 * before bindWidget, the click handlers or getWidgetInfo.
 */
package com.galsario.remote.xpad.wizard.joystick;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galsario.remote.xpad.dialog.JoystickKeyMapDialogFragment;
import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.editor.EditableJoystickInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.GridSelectorWizard;

import xpad.grid.XpadGridIcon;
import com.galsario.remote.pad.v2.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickWizard extends WizardPageFragment implements View.OnClickListener,
    JoystickKeyMapDialogFragment.KeySelectionListener {

    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    /** Joystick direction indexes, also the order of the event codes. */
    private static final int DIRECTION_INDEX_NORTH = 0;
    private static final int DIRECTION_INDEX_EAST = 1;
    private static final int DIRECTION_INDEX_SOUTH = 2;
    private static final int DIRECTION_INDEX_WEST = 3;

    /**
     * Length of the event code array, one entry per direction index.
     */
    private static final int DIRECTION_COUNT = 4;

    /**
     * Host fragment; its child fragment manager shows the key-map dialog.
     */
    private Fragment fragment;
    private Context context;

    /**
     * Each direction button's tag holds its current XpadGridIcon, and applyJoystickConfig reads
     * the event codes from these tags.
     */
    private ImageView upButton;
    private ImageView downButton;
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView backgroundImage;
    /**
     * The activated state of the two labels is the mode selection: an activated fourWayLabel means
     * P4, anything else P4TO8.
     */
    private TextView eightWayLabel;
    private TextView fourWayLabel;

    public JoystickWizard (View wizardView, int wizardPage, WizardPageFragment.WizardListener listener, Context context, Fragment fragment){
        super(wizardView, wizardPage, listener, context);
        this.fragment = fragment;
    }

    /**
     * Resolves the slot from the key-map dialog, which is the id of the button that opened it,
     * back to that button.
     */
    private ImageView findImageView(int resId) {
        return view.findViewById(resId);
    }

    @Nullable
    private ImageView getDirectionView(int which) {
        switch (which) {
            case DIRECTION_INDEX_NORTH: return upButton;
            case DIRECTION_INDEX_EAST: return rightButton;
            case DIRECTION_INDEX_SOUTH: return downButton;
            case DIRECTION_INDEX_WEST: return leftButton;
            default: return null;
        }
    }

    /**
     * Guard for applyJoystickConfig, which reads a tag from every direction button.
     */
    private boolean allButtonsTagged() {
        return upButton.getTag() != null
            && downButton.getTag() != null
            && leftButton.getTag() != null
            && rightButton.getTag() != null;
    }

    /**
     * Sets image and tag together so the shown key and the stored event code agree; a null view or
     * icon leaves the button as it was.
     */
    private void bindButton(ImageView joyButtonView, XpadGridIcon joyGridIcon) {
        if (joyButtonView == null || joyGridIcon == null) {
            return;
        }
        joyButtonView.setImageResource(joyGridIcon.resourceId);
        joyButtonView.setTag(joyGridIcon);
    }

    /**
     * Copies each direction's current image into the two diagonal previews that combine it, e.g.
     * up-left shows the left and up images; call it after any rebinding.
     */
    private void refreshButtonImages() {
        ((ImageView) view.findViewById(R.id.joystick_up_left_key_left)).setImageDrawable(leftButton.getDrawable());
        ((ImageView) view.findViewById(R.id.joystick_up_left_key_up)).setImageDrawable(upButton.getDrawable());
        ((ImageView) view.findViewById(R.id.joystick_up_right_key_up)).setImageDrawable(upButton.getDrawable());
        ((ImageView) view.findViewById(R.id.joystick_up_right_key_right)).setImageDrawable(rightButton.getDrawable());

        ((ImageView) view.findViewById(R.id.joystick_down_left_key_left)).setImageDrawable(leftButton.getDrawable());
        ((ImageView) view.findViewById(R.id.joystick_down_left_key_down)).setImageDrawable(downButton.getDrawable());
        ((ImageView) view.findViewById(R.id.joystick_down_right_key_down)).setImageDrawable(downButton.getDrawable());
        ((ImageView) view.findViewById(R.id.joystick_down_right_key_right)).setImageDrawable(rightButton.getDrawable());
    }

    /**
     * Writes the buttons' event codes and the selected mode into widgetInfo. A new widget also
     * gets fixed defaults for placement, size, look, nub range, repeat and skin; an existing one
     * keeps its own and only has codes and mode replaced.
     */
    private void applyJoystickConfig() {
        if (!allButtonsTagged()) {
            return;
        }
        // Initialize if necessary
        boolean init = widgetInfo == null;
        // A null widgetInfo means no widget was bound, so this call creates one.
        if (init) {
            widgetInfo = new EditableJoystickInfo();
        }

        // Do screen number mapping first
        EditableJoystickInfo joyInfo = (EditableJoystickInfo) widgetInfo;
        EventCode[] eventCodes = new EventCode[DIRECTION_COUNT];
        // Array order is north, east, south, west; with the initViews defaults it holds
        // KEYCODE_UP, KEYCODE_RIGHT, KEYCODE_DOWN, KEYCODE_LEFT.
        for (int i = 0; i < DIRECTION_COUNT; i++) {
            View directionView = getDirectionView(i);
            if (directionView != null) {
                XpadGridIcon joyBtnInfo = (XpadGridIcon) directionView.getTag();
                eventCodes[i] = joyBtnInfo.eventCode;
            }
        }
        joyInfo.setEventCodes(eventCodes);

        // Other fixed parameters
        if (init) {
            joyInfo.setGravity(LayoutGravity.LEFT_TOP);
            joyInfo.setLayout(200, 0, 200, 0);
            joyInfo.setSize(160);
            joyInfo.setAppearance(80, 40);
            joyInfo.setNubMotionRange(20, 40, 80);
            joyInfo.setRepeatPolicy(DeviceInfo.RepeatMode.NONE, 200, 50);
            // The base skin follows the mode selected when the widget is created.
            String backgroundUp = fourWayLabel.isActivated() ? "csg_joystick_4way_base_gray" : "csg_joystick_8way_base_gray";
            joyInfo.setSkin("csg_joystick_nub", null, backgroundUp, null);
        }

        // Mode is rewritten on every call, from whichever label is activated.
        joyInfo.setMode(fourWayLabel.isActivated()
            ? JoystickInfo.JoystickMode.P4 : JoystickInfo.JoystickMode.P4TO8);
    }

    /**
     * Loads an existing widget into the page: buttons from its actions, mode labels and stick
     * previews from its mode, and the base image from its skin. Confirm is enabled whether or not
     * a widget is bound.
     */
    @Override
    protected void bindWidget(WidgetInfo widget, boolean force) {
        super.bindWidget(widget, force);
        if (widgetInfo != null) {
            EditableJoystickInfo joyInfo = (EditableJoystickInfo) widgetInfo;
            List<ActionInfo> actionList = widgetInfo.getActionList();
            // Only the first four actions are read, and only when there are at least four; each is
            // matched to a direction by its region ordinal and contributes its first event's code.
            // A code without a positive icon id, or a direction no action names, keeps the
            // button's previous key.
            if (actionList != null && actionList.size() >= 4) {
                for (int i = 0;i < 4;i++){
                    if (JoystickInfo.Region.NORTH.ordinal() == actionList.get(i).getRegion()) {
                        ActionInfo.Event tempAction = actionList.get(i).getEvents()[0];
                        int joyBtnId = XpadGridIcon.getResourceId(tempAction.eCode);
                        if (joyBtnId > 0) {
                            bindButton(getDirectionView(DIRECTION_INDEX_NORTH), new XpadGridIcon(joyBtnId, tempAction.eCode));
                        }
                    }
                    if (JoystickInfo.Region.EAST.ordinal() == actionList.get(i).getRegion()) {
                        ActionInfo.Event tempAction = actionList.get(i).getEvents()[0];
                        int joyBtnId = XpadGridIcon.getResourceId(tempAction.eCode);
                        if (joyBtnId > 0) {
                            bindButton(getDirectionView(DIRECTION_INDEX_EAST), new XpadGridIcon(joyBtnId, tempAction.eCode));
                        }
                    }
                    if (JoystickInfo.Region.SOUTH.ordinal() == actionList.get(i).getRegion()) {
                        ActionInfo.Event tempAction = actionList.get(i).getEvents()[0];
                        int joyBtnId = XpadGridIcon.getResourceId(tempAction.eCode);
                        if (joyBtnId > 0) {
                            bindButton(getDirectionView(DIRECTION_INDEX_SOUTH), new XpadGridIcon(joyBtnId, tempAction.eCode));
                        }
                    }
                    if (JoystickInfo.Region.WEST.ordinal() == actionList.get(i).getRegion()) {
                        ActionInfo.Event tempAction = actionList.get(i).getEvents()[0];
                        int joyBtnId = XpadGridIcon.getResourceId(tempAction.eCode);
                        if (joyBtnId > 0) {
                            bindButton(getDirectionView(DIRECTION_INDEX_WEST), new XpadGridIcon(joyBtnId, tempAction.eCode));
                        }
                    }
                }
            }
            refreshButtonImages();

            // Any mode other than P4, including P4TO8, shows the 8-way state.
            JoystickInfo.JoystickMode mode = joyInfo.getJoystickMode();
            if (JoystickInfo.JoystickMode.P4 == mode) {
                this.eightWayLabel.setActivated(false);
                this.fourWayLabel.setActivated(true);
                this.setStickViewsVisibility(View.GONE);
            }else{
                this.fourWayLabel.setActivated(false);
                this.eightWayLabel.setActivated(true);
                this.setStickViewsVisibility(View.VISIBLE);
            }

            String backGroundUp = joyInfo.getBackgroundUp();
            // The skin's background name is turned into a drawable id through helper.
            backgroundImage.setImageResource(helper.getDrawableId(backGroundUp));
        }
        confirmButton.setEnabled(true);
    }

    @Override
    protected void attachContext(Context context) {
        this.context = context;
        step = GridSelectorWizard.SLOT_ID_10;
        initViews(context);
    }

    @Override
    protected void onWidgetBound() {
        ((TextView) view.findViewById(R.id.wizard_title))
            .setText(view.getResources().getString(R.string.joystick_wizard_title));
    }

    /**
     * Pushes the current button and mode state into widgetInfo before the base class returns it,
     * so the caller gets the edited values.
     */
    @Override
    protected WidgetInfo getWidgetInfo() {
        applyJoystickConfig();
        return super.getWidgetInfo();
    }

    @Override
    public void onKeySelected(int slot, XpadGridIcon info) {
        bindButton(findImageView(slot), info);
        refreshButtonImages();
    }

    /**
     * Finds the views, binds the four arrow keys as defaults, and starts in 8-way mode with the
     * diagonal previews shown.
     */
    protected void initViews(Context context) {
        upButton = view.findViewById(R.id.joystick_key_up);
        downButton = view.findViewById(R.id.joystick_key_down);
        leftButton = view.findViewById(R.id.joystick_key_left);
        rightButton = view.findViewById(R.id.joystick_key_right);
        backgroundImage = view.findViewById(R.id.joystick_background);

        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        bindButton(upButton, new XpadGridIcon(R.drawable.key_up, EventCode.KEYCODE_UP));
        bindButton(downButton, new XpadGridIcon(R.drawable.key_down, EventCode.KEYCODE_DOWN));
        bindButton(leftButton, new XpadGridIcon(R.drawable.key_left, EventCode.KEYCODE_LEFT));
        bindButton(rightButton, new XpadGridIcon(R.drawable.key_right, EventCode.KEYCODE_RIGHT));

        eightWayLabel = view.findViewById(R.id.joystick_mode_8way);
        fourWayLabel = view.findViewById(R.id.joystick_mode_4way);
        // Switching modes updates labels, previews and base image at once, but the widget's mode
        // is only written later by applyJoystickConfig. With a widget bound its skin name is
        // switched, e.g. csg_joystick_4way_base_gray becomes csg_joystick_8way_base_gray; without
        // one only the built-in base image changes.
        eightWayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eightWayLabel.setActivated(true);
                fourWayLabel.setActivated(false);
                setStickViewsVisibility(View.VISIBLE);
                if (widgetInfo != null) {
                    String backgroundUp = widgetInfo.getBackgroundUp();
                    backgroundImage.setImageResource(helper.getDrawableId(backgroundUp.replace("4way","8way")));
                    widgetInfo.setSkin("csg_joystick_nub", null, backgroundUp.replace("4way","8way"), null);
                }else{
                    backgroundImage.setImageResource(R.drawable.joystick_8way_base);
                }
            }
        });
        // Mirror of the 8-way handler, swapping 8way for 4way and hiding the diagonal previews.
        fourWayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fourWayLabel.setActivated(true);
                eightWayLabel.setActivated(false);
                setStickViewsVisibility(View.GONE);
                if (widgetInfo != null) {
                    String backgroundUp = widgetInfo.getBackgroundUp();
                    backgroundImage.setImageResource(helper.getDrawableId(backgroundUp.replace("8way","4way")));
                    widgetInfo.setSkin("csg_joystick_nub", null, backgroundUp.replace("8way","4way"), null);
                }else{
                    backgroundImage.setImageResource(R.drawable.joystick_4way_base);
                }
            }
        });
        // Defaults to 8-way; bindWidget switches to 4-way when the widget's mode is P4.
        eightWayLabel.setActivated(true);
        fourWayLabel.setActivated(false);
        refreshButtonImages();
        setStickViewsVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the four diagonal preview groups; 4-way mode passes GONE.
     */
    protected void setStickViewsVisibility(int visibility) {
        view.findViewById(R.id.joystick_up_left).setVisibility(visibility);
        view.findViewById(R.id.joystick_up_right).setVisibility(visibility);
        view.findViewById(R.id.joystick_down_left).setVisibility(visibility);
        view.findViewById(R.id.joystick_down_right).setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Reuses a dialog already registered under the tag, otherwise creates one; slot and
        // listener are set again each time so the result goes to the tapped button.
        JoystickKeyMapDialogFragment keyMap = (JoystickKeyMapDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("XpadJoystickKeyMapDialog");
        if (keyMap == null) {
            keyMap = new JoystickKeyMapDialogFragment();
        }
        keyMap.setSlot(v.getId());
        keyMap.setListener(this);
        // A failure to show the dialog is logged and the tap is ignored.
        try {
            keyMap.show(fragment.getChildFragmentManager(), "XpadJoystickKeyMapDialog");
        } catch (Exception e) {
            LOG.error("show xpadJoystickKeyMapDialog error:\n", e);
        }
    }
}
