/*
 * Wizard page that edits a joystick widget: it loads the joystick's size, repeat policy, name and
 * skin into its views, and writes the user's choices back when the widget is requested.
 * attachContext builds the views and the two helper objects, and this must happen before
 * bindWidget loads the bound editor into them. getWidgetInfo then pushes the radio group, spinner
 * and name text back into that same editor before returning it. The base-color buttons change the
 * skin on the bound widget as soon as they are clicked, not at save time.
 */
package com.galsario.remote.xpad.wizard.joystick;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.editor.EditableJoystickInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.pad.v2.R;

public class JoystickWizardPage extends WizardPageFragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    /**
     * Widget size written for the small and large choices; a stored width above SMALL_SIZE loads
     * as large.
     */
    public static final int SMALL_SIZE = 160;
    public static final int LARGE_SIZE = 250;

    private RepeatSpinner repeatSpinner;
    private SizeRadioGroup sizeGroup;

    private ImageView grayBaseButton;
    private ImageView blueBaseButton;
    private ImageView skinImage;
    private TextView nameText;
    private TextView titleText;
    private TextView helpLink;

    /**
     * The ordinals of these options double as spinner positions, so their order must match the
     * order in which RepeatSpinner adds its items.
     */
    private enum RepeatOption {
        NORMAL,
        REPEAT
    }

    /**
     * Spinner row pairing an option ordinal with its display label; ArrayAdapter shows it through
     * toString.
     */
    private class SpinnerItem {
        private int value;
        private String label;

        public SpinnerItem(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return getLabel();
        }
    }

    /**
     * Keeps the repeat spinner and selectedMode in step; selectedMode changes through
     * setSelectedMode and through the spinner's selection callback.
     */
    private class RepeatSpinner implements AdapterView.OnItemSelectedListener {
        private ArrayAdapter<SpinnerItem> adapter;
        private Spinner spinner;

        private RepeatOption selectedMode;

        public RepeatSpinner(View view) {
            // The labels come from a string array that must hold at least two entries: index 0 for
            // NORMAL and index 1 for REPEAT.
            String[] messages = JoystickWizardPage.this.view.getContext().getResources().getStringArray(R.array.xpad_key_default_repeat_array);
            List<SpinnerItem> spinnerItems = new ArrayList<>();
            spinnerItems.add(new SpinnerItem(RepeatOption.NORMAL.ordinal(), messages[0]));
            spinnerItems.add(new SpinnerItem(RepeatOption.REPEAT.ordinal(), messages[1]));

            adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, spinnerItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner = view.findViewById(R.id.repeat_selector);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
        }

        public void loadFromEditor(EditableJoystickInfo info) {
            if (info == null) {
                return;
            }

            // Any repeat mode other than DOWN or ALL, including NONE, loads as NORMAL.
            RepeatOption option = RepeatOption.NORMAL;
            DeviceInfo.RepeatPolicy policy = info.getRepeatPolicy();
            switch (policy.eMode) {
                case DOWN:
                case ALL:
                    option = RepeatOption.REPEAT;
                    break;
            }
            setSelectedMode(option);
        }

        public RepeatOption getSelectedMode() {
            return selectedMode;
        }

        public void setSelectedMode(RepeatOption mode) {
            selectedMode = mode;
            spinner.setSelection(mode.ordinal());
        }

        public void saveToEditor(EditableJoystickInfo info) {
            if (info == null) {
                return;
            }

            // Only the mode is replaced, and the initial and repeat delays are written back
            // unchanged. A loaded ALL policy shows as REPEAT and is therefore stored as DOWN.
            DeviceInfo.RepeatPolicy policy = info.getRepeatPolicy();
            switch (getSelectedMode()) {
                case NORMAL:
                    policy.eMode = DeviceInfo.RepeatMode.NONE;
                    break;
                case REPEAT:
                    policy.eMode = DeviceInfo.RepeatMode.DOWN;
                    break;
            }

            info.setRepeatPolicy(policy.eMode, policy.nInitialDelay, policy.nRepeatDelay);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position maps straight to the enum because the items were added in ordinal
            // order.
            selectedMode = RepeatOption.values()[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Small/large radio group: a change rescales the skin preview, while load and save translate
     * between the checked button and the editor's size.
     */
    private class SizeRadioGroup implements RadioGroup.OnCheckedChangeListener {
        private RadioGroup sizeGroup;
        private View root;

        public SizeRadioGroup(View root) {
            sizeGroup = root.findViewById(R.id.size_group);
            sizeGroup.setOnCheckedChangeListener(this);
            this.root = root;
        }

        public void loadFromEditor(EditableJoystickInfo info) {
            if (info == null) {
                return;
            }

            int buttonResource = R.id.size_small;
            // Example: width 250 checks large, while a width of 160 or less checks small.
            if (info.getWidth() > SMALL_SIZE) {
                buttonResource = R.id.size_large;
            }

            sizeGroup.check(buttonResource);
        }

        public void saveToEditor(EditableJoystickInfo info) {
            if (info == null) {
                return;
            }

            // Each size comes with its own appearance and nub motion range
            if (sizeGroup.getCheckedRadioButtonId() == R.id.size_small) {
                info.setSize(SMALL_SIZE);
                info.setAppearance(80.0f, 40.0f);
                info.setNubMotionRange(20.0f, 40.0f, 80.0f);
                return;
            }

            // Any checked id other than size_small, including none checked (-1), saves the large
            // preset.
            info.setSize(LARGE_SIZE);
            info.setAppearance(125.0f, 40.0f);
            info.setNubMotionRange(20.0f, 80.0f, 115.0f);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The large choice scales the preview by 1.5 and does not load a different drawable.
            if (R.id.size_small == checkedId) {
                skinImage.setScaleX(1.0f);
                skinImage.setScaleY(1.0f);
            } else {
                skinImage.setScaleX(1.5f);
                skinImage.setScaleY(1.5f);
            }
        }
    }

    public JoystickWizardPage(View view, int titleResource, WizardListener listener, Context context) {
        super(view, titleResource, listener, context);
    }

    private void initViews(Context context) {
        titleText = view.findViewById(R.id.page_title);
        nameText = view.findViewById(R.id.skin_name);
        skinImage = view.findViewById(R.id.skin_image);
        grayBaseButton = view.findViewById(R.id.change_tgt_gray);
        blueBaseButton = view.findViewById(R.id.change_tgt_blue);
        // Starts with the add title; onWidgetBound replaces it with the edit title.
        titleText.setText(titleText.getResources().getString(R.string.wizard_add_title) +
                " " + titleText.getResources().getString(R.string.joystick_name));

        repeatSpinner = new RepeatSpinner(view);
        sizeGroup = new SizeRadioGroup(view);
        helpLink = view.findViewById(R.id.help_button);
        // Wraps the existing label text in <u> so that it renders underlined.
        helpLink.setText(Html.fromHtml("<u>" + helpLink.getText().toString() + "</u>"));
        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyWidgetChanged();
            }
        });

        grayBaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts the page's bound widget, so this click needs a bound JoystickInfo. P4
                // picks the 4-way base and every other mode picks the 8-way base, with the same
                // nub either way.
                JoystickInfo info = (JoystickInfo) widgetInfo;
                if (JoystickInfo.JoystickMode.P4 == info.getJoystickMode()) {
                    info.setSkin("csg_joystick_nub", null, "csg_joystick_4way_base_gray", null);
                } else {
                    info.setSkin("csg_joystick_nub", null, "csg_joystick_8way_base_gray", null);
                }
                // Refreshes the preview from the skin just set, resolved to a drawable id through
                // helper.
                String skin = info.getBackgroundUp();
                skinImage.setImageResource(helper.getDrawableId(skin));
            }
        });
        blueBaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JoystickInfo info = (JoystickInfo) widgetInfo;
                if (JoystickInfo.JoystickMode.P4 == info.getJoystickMode()) {
                    info.setSkin("csg_joystick_nub", null, "csg_joystick_4way_base_blue", null);
                } else {
                    info.setSkin("csg_joystick_nub", null, "csg_joystick_8way_base_blue", null);
                }
                String skin = info.getBackgroundUp();
                // Resolves the new blue skin to a drawable id through helper, as the gray button
                // does.
                skinImage.setImageResource(helper.getDrawableId(skin));
            }
        });
    }

    private void applyToEditor(EditableJoystickInfo editableJoystickInfo) {
        if (editableJoystickInfo == null) {
            return;
        }

        // Writes the name first, then the size preset, then the repeat policy; each step writes
        // separate fields of the editor.
        editableJoystickInfo.setName(nameText.getText().toString());
        sizeGroup.saveToEditor(editableJoystickInfo);
        repeatSpinner.saveToEditor(editableJoystickInfo);
    }

    @Override
    protected void bindWidget(WidgetInfo widgetInfo, boolean editMode) {
        super.bindWidget(widgetInfo, editMode);
        // In add mode the confirm button shows the add label followed by the joystick name; in
        // edit mode its text is left as the base page set it.
        String widgetName = confirmButton.getResources().getString(R.string.joystick_name);
        if (!editMode) {
            confirmButton.setText(confirmButton.getResources().getString(R.string.joystick_add_button) + " " + widgetName);
        }

        if (widgetInfo == null) {
            return;
        }

        // Reads the page's widgetInfo field after the base bindWidget call, not the parameter, and
        // expects it to be an EditableJoystickInfo.
        EditableJoystickInfo editableJoystickInfo = (EditableJoystickInfo) this.widgetInfo;
        sizeGroup.loadFromEditor(editableJoystickInfo);
        repeatSpinner.loadFromEditor(editableJoystickInfo);

        // An empty or null stored name falls back to the generic joystick name.
        if (!TextUtils.isEmpty(editableJoystickInfo.getName())) {
            nameText.setText(editableJoystickInfo.getName());
        } else {
            nameText.setText(widgetName);
        }

        String skin = widgetInfo.getBackgroundUp();
        skinImage.setImageResource(helper.getDrawableId(skin));
    }

    @Override
    protected void attachContext(Context context) {
        initViews(context);
    }

    @Override
    protected void onWidgetBound() {
        // Runs once a widget is bound and switches the title to the edit wording.
        titleText.setText(titleText.getResources().getString(R.string.wizard_edit_title) +
                " " + titleText.getResources().getString(R.string.joystick_name));
    }

    @Override
    protected WidgetInfo getWidgetInfo() {
        // Copies the current view state into the editor first, so the returned widget reflects
        // every pending choice.
        applyToEditor((EditableJoystickInfo) widgetInfo);
        return super.getWidgetInfo();
    }
}
