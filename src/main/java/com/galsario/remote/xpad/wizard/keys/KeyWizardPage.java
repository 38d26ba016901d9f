/*
 * Wizard page that edits a key widget. A size radio group resizes a square MaterialButton preview,
 * a grid picks the preview's background, and a spinner picks how the key triggers and repeats.
 * attachContext only sets up the title, name and help link, while bindWidget builds the three
 * helpers anew for the bound EditableButtonInfo and loads its values into them. getWidgetInfo
 * writes every helper's choice, the toggle background and the name back into that editor, then
 * calls apply() before returning it, so it relies on bindWidget having run with a non-null widget.
 */
package com.galsario.remote.xpad.wizard.keys;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import xpad.grid.XpadGridIcon;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.GamepadUtils;
import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.pad.v2.R;

public class KeyWizardPage extends WizardPageFragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    /**
     * Button sizes for small and large. Stored widths above SIZE_SMALL load as large, so 90 loads
     * as large and 60 as small.
     */
    public static final int SIZE_SMALL = 60;
    public static final int SIZE_LARGE = 90;

    private TriggerSpinner triggerSpinner;
    private BackgroundPicker backgroundPicker;
    private SizeSelector sizeSelector;

    private TextView titleText;
    private View skinView;
    private TextView nameText;
    private TextView helpLink;

    /**
     * Grid entries in display order; a choice's position in this array is the value saved as the
     * background color.
     */
    private final BackgroundChoice[] backgroundChoices = {
            new BackgroundChoice(R.drawable.xpad_button_color_0, R.drawable.xpad_button_bg_0),
            new BackgroundChoice(R.drawable.xpad_button_color_2, R.drawable.xpad_button_bg_2),
    };

    /**
     * Grid entry holding two drawable resources, the first one under the name colorIndex. Only
     * backgroundRes is drawn, and equality compares both fields.
     */
    private static class BackgroundChoice {
        public final int colorIndex;
        public final int backgroundRes;

        public BackgroundChoice(int colorIndex, int backgroundRes) {
            this.colorIndex = colorIndex;
            this.backgroundRes = backgroundRes;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            BackgroundChoice that = (BackgroundChoice) o;
            return colorIndex == that.colorIndex && backgroundRes == that.backgroundRes;
        }

        @Override
        public int hashCode() {
            return Objects.hash(colorIndex, backgroundRes);
        }
    }

    /**
     * Background grid: tracks the picked position, paints the chosen background onto the preview
     * view and keeps a single cell highlighted.
     */
    private class BackgroundPicker implements AdapterView.OnItemClickListener {
        private final GridView grid;
        private BackgroundChoice selectedChoice;
        private int selectedIndex;

        private final View backgroundView;

        public BackgroundPicker(View view, View backgroundView) {
            grid = view.findViewById(R.id.background_selector);
            grid.setAdapter(new ChoiceAdapter(
                    view.getContext(), 0, Arrays.asList(backgroundChoices)
            ));
            grid.setOnItemClickListener(this);
            this.backgroundView = backgroundView;
        }

        public void loadFromEditor(EditableButtonInfo editableButtonInfo) {
            if (editableButtonInfo == null) {
                return;
            }

            // The stored background color is the index of the choice in the grid
            int bgColor = editableButtonInfo.getBGColor();
            // Builds a fresh cell with a null convertView only to read the choice from its tag, so
            // bgColor must be a valid position (0 or 1 with two choices) or getItem fails.
            View view = grid.getAdapter()
                            .getView(bgColor, null, null);
            BackgroundChoice choice = (BackgroundChoice) view.getTag();
            selectedChoice = choice;
            this.backgroundView.setBackgroundResource(choice.backgroundRes);
            this.selectedIndex = bgColor;
            grid.setSelection(bgColor);
        }

        public void saveToEditor(EditableButtonInfo editableButtonInfo) {
            if (editableButtonInfo == null) {
                return;
            }

            // Saves only the position; selectedChoice is not written to the editor.
            editableButtonInfo.setBGColor(selectedIndex);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view == null) {
                return;
            }

            // A cell without a tag still updates the index but leaves the preview background as it
            // was.
            BackgroundChoice tag = (BackgroundChoice) view.getTag();
            selectedChoice = tag;
            if (tag != null) {
                this.backgroundView.setBackgroundResource(tag.backgroundRes);
            }
            this.selectedIndex = position;
            // Clears the grid's choices and the selected state of every visible cell before
            // selecting the clicked cell, so only one cell stays highlighted.
            grid.clearChoices();
            for (int i = 0; i < grid.getChildCount(); i++) {
                grid.getChildAt(i).setSelected(false);
            }
            view.setSelected(true);
        }

        /**
         * Adapter that draws each choice as an ImageView; the resource id passed to the
         * constructor is not used for layout because getView builds the cells itself.
         */
        private class ChoiceAdapter extends ArrayAdapter<BackgroundChoice> {
            public ChoiceAdapter(
                    Context context, int resource,
                    List<BackgroundChoice> objects
            ) {
                super(context, resource, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BackgroundChoice item = getItem(position);
                // New cells get the selector background and wrap-content layout once. Recycled
                // cells only get a new image and tag, and they are assumed to be ImageViews.
                if (convertView == null) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.WRAP_CONTENT,
                            AbsListView.LayoutParams.WRAP_CONTENT
                    ));

                    imageView.setImageResource(item.backgroundRes);
                    imageView.setBackgroundResource(R.drawable.xpad_dialog_selector_bg);
                    imageView.setTag(item);
                    return imageView;
                } else {
                    ((ImageView) convertView).setImageResource(item.backgroundRes);
                    convertView.setTag(item);
                    return (ImageView) convertView;
                }
            }
        }

    }

    /**
     * Size radio group bound to the preview button. It loads the button's icon or description and
     * its size from the editor, resizes the button on every change and saves the chosen size.
     */
    private class SizeSelector implements RadioGroup.OnCheckedChangeListener {
        private final RadioGroup sizeGroup;
        private final MaterialButton button;

        public SizeSelector(View view, MaterialButton button) {
            sizeGroup = view.findViewById(R.id.size_group);
            sizeGroup.setOnCheckedChangeListener(this);
            this.button = button;
        }

        public void loadFromEditor(EditableButtonInfo editableButtonInfo) {
            LOG.trace("info:{}", editableButtonInfo);
            if (editableButtonInfo == null) {
                return;
            }

            try {
                Drawable      drawable;
                final int     iconRes;
                XpadGridIcon  xpadGridIcon;
                final Context context    = button.getContext();

                iconRes = helper.getDrawableId(editableButtonInfo.getForegroundUp());
                // A zero id leaves the button icon unset here, though the combined grid icon may
                // still be applied below.
                if (iconRes > 0) {
                    button.setIconResource(iconRes);
                }
                // A missing primary event or unknown code throws here. The size check after the
                // catch below still runs.
                xpadGridIcon = XpadGridIcon.fromEventCode(editableButtonInfo.getPrimaryEvent().eCode);
                drawable = GamepadUtils.buildCombinedDrawable(
                        xpadGridIcon.resourceId, editableButtonInfo, context
                );
                // A description takes precedence: the icon is removed and the text is shown.
                // Otherwise the combined drawable replaces the icon only when no foreground skin
                // resolved or the foreground is the grid icon itself, so a custom foreground keeps
                // its own icon.
                if (editableButtonInfo.getDescription() != null) {
                    button.setIcon(null);
                    button.setText(editableButtonInfo.getDescription());
                } else if (iconRes == 0 || iconRes == xpadGridIcon.resourceId) {
                    button.setIcon(drawable);
                }
            } catch (Exception e) {
                // A failed lookup leaves the preview as it is
            }

            // Checking a different button fires onCheckedChanged, which resizes the preview to
            // match.
            sizeGroup.check(editableButtonInfo.getWidth() > SIZE_SMALL ? R.id.size_large : R.id.size_small);
        }

        public void saveToEditor(EditableButtonInfo editableButtonInfo) {
            if (editableButtonInfo == null) {
                return;
            }

            // When no button is checked (-1), the size counts as large.
            editableButtonInfo.setSize(
                    sizeGroup.getCheckedRadioButtonId() == R.id.size_small ? SIZE_SMALL : SIZE_LARGE
            );
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Width and height get the same pixel value so the preview stays square; for example,
            // small gives 60 dp on both sides, converted by ViewUtil.dpToPxRounded.
            int size = (R.id.size_small == checkedId) ? SIZE_SMALL : SIZE_LARGE;
            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            layoutParams.height = layoutParams.width = ViewUtil.dpToPxRounded(group.getContext(), size);
            button.setLayoutParams(layoutParams);
        }
    }

    /**
     * Spinner for how a key fires. When loading, it maps the editor's toggle flag, repeat mode and
     * trigger type to one TriggerMode; when saving, it writes all three back from the selected
     * mode.
     */
    private static class TriggerSpinner implements AdapterView.OnItemSelectedListener {
        private ArrayAdapter<TriggerMode> adapter;
        private Spinner spinner;
        private TriggerMode selectedMode;
        private TriggerMode currentMode;
        /**
         * Spinner positions follow this array, which is the enum's ordinal order.
         */
        private TriggerMode[] modes = TriggerMode.values();

        /**
         * Each constant holds a label looked up from resources. Because enum constants are shared,
         * loadLabel changes the text seen by every spinner, and toString returns null until a
         * label is loaded.
         */
        private enum TriggerMode {
            REPEAT_NONE(R.string.repeat_none_label),
            REPEAT_ALL(R.string.repeat_all_label),
            TOGGLE(R.string.toggle_label),
            ON_DOWN(R.string.on_down_label),
            ON_UP(R.string.on_up_label);

            private String label;
            private final int labelRes;

            TriggerMode(int labelRes) {
                this.labelRes = labelRes;
            }

            public void loadLabel(Resources resources) {
                label = resources.getString(labelRes);
            }

            @Override
            public String toString() {
                return label;
            }
        }

        public TriggerSpinner(View view) {
            Resources resources = view.getResources();
            // Labels must be loaded before the adapter is built, because ArrayAdapter displays its
            // items through toString.
            for (TriggerMode triggerMode : modes) {
                triggerMode.loadLabel(resources);
            }

            adapter = new ArrayAdapter<TriggerMode>(view.getContext(),
                    android.R.layout.simple_spinner_item,
                    modes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner = view.findViewById(R.id.repeat_selector);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
            // Defaults to REPEAT_NONE until the spinner reports a selection.
            selectedMode = TriggerMode.values()[0];
        }

        public void loadFromEditor(EditableButtonInfo editableButtonInfo) {
            if (editableButtonInfo == null) {
                return;
            }

            ButtonInfo info = editableButtonInfo.asButtonInfo();
            // Precedence is toggle first, then repeat ALL, then the trigger type. Repeat ALL with
            // trigger DOWN loads as REPEAT_ALL, while toggle off, repeat NONE and trigger DEFAULT
            // load as REPEAT_NONE through currentMode.
            TriggerMode mode = TriggerMode.REPEAT_NONE;
            currentMode = mode;

            if (info.getToggleMode()) {
                mode = TriggerMode.TOGGLE;
            } else {
                switch (info.getRepeatPolicy().eMode) {
                    case ALL:
                        mode = TriggerMode.REPEAT_ALL;
                        break;
                    default:
                        switch (editableButtonInfo.getTrigger()) {
                            case DOWN:
                                mode = TriggerMode.ON_DOWN;
                                break;
                            case UP:
                                mode = TriggerMode.ON_UP;
                                break;
                            case DEFAULT:
                                mode = currentMode;
                                break;
                        }
                        break;
                }
            }
            currentMode = mode;
            // Only the spinner is moved here; selectedMode follows when the spinner calls
            // onItemSelected.
            spinner.setSelection(mode.ordinal());
        }

        /**
         * Expects a non-null editor; applyToEditor checks for null before calling it.
         */
        public void saveToEditor(EditableButtonInfo editableButtonInfo) {
            // Every field starts from its plain default and only the selected mode's field
            // changes, so switching modes clears the others. REPEAT_ALL writes mode ALL with both
            // delays at 50, trigger DEFAULT and toggle off, while REPEAT_NONE writes NONE, 0, 0,
            // DEFAULT and off.
            DeviceInfo.RepeatMode repeatMode = DeviceInfo.RepeatMode.NONE;
            ButtonInfo.TriggerType triggerType = ButtonInfo.TriggerType.DEFAULT;
            boolean isToggleMode = false;
            int initialDelay = 0;
            int repeatDelay = 0;

            switch (selectedMode) {
                case REPEAT_ALL:
                    repeatMode = DeviceInfo.RepeatMode.ALL;
                    initialDelay = repeatDelay = 50;
                    break;
                case ON_DOWN:
                    triggerType = ButtonInfo.TriggerType.DOWN;
                    break;
                case ON_UP:
                    triggerType = ButtonInfo.TriggerType.UP;
                    break;
                case TOGGLE:
                    isToggleMode = true;
                    break;
            }

            editableButtonInfo.setRepeatPolicy(repeatMode, initialDelay, repeatDelay);
            editableButtonInfo.setTrigger(triggerType);
            editableButtonInfo.setToggle(isToggleMode);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedMode = TriggerMode.values()[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public KeyWizardPage(
            View view, int titleResource, WizardListener listener, Context context
    ) {
        super(view, titleResource, listener, context);
    }

    private void initViews(Context context) {
        titleText = view.findViewById(R.id.page_title);
        nameText = view.findViewById(R.id.skin_name);
        skinView = view.findViewById(R.id.skin_image);
        // Starts with the add title; onWidgetBound replaces it with the edit title.
        titleText.setText(R.string.wizard_add_title);
        titleText.append(" " + titleText.getResources()
                                        .getString(R.string.key_name));

        helpLink = view.findViewById(R.id.help_button);
        // Wraps the label text in <u> so that it renders underlined.
        helpLink.setText(Html.fromHtml("<u>" + helpLink.getText()
                                                       .toString() + "</u>"));
        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyWidgetChanged();
            }
        });
    }

    private void applyToEditor(EditableButtonInfo editableButtonInfo) {
        if (editableButtonInfo == null) {
            return;
        }

        // The helpers write first, then the fixed toggle background names and the name are set.
        // apply() runs last so that it sees every value set above.
        sizeSelector.saveToEditor(editableButtonInfo);
        triggerSpinner.saveToEditor(editableButtonInfo);
        backgroundPicker.saveToEditor(editableButtonInfo);
        // The toggle background names come from two fixed drawables, whatever background was
        // picked.
        editableButtonInfo.setToggleBackground(helper.getResourceName(R.drawable.xpad_button_bg_0),
                helper.getResourceName(R.drawable.xpad_off));
        editableButtonInfo.setName(nameText.getText()
                                           .toString());
        editableButtonInfo.apply();
    }

    @Override
    protected void bindWidget(WidgetInfo widgetInfo, boolean editMode) {
        super.bindWidget(widgetInfo, editMode);
        if (widgetInfo == null) {
            return;
        }

        // Reads the page's widgetInfo field, set by the base bindWidget call, as an
        // EditableButtonInfo.
        EditableButtonInfo editableButtonInfo = (EditableButtonInfo) this.widgetInfo;
        // The helpers are rebuilt on each bind and register again as listeners on the same views.
        // skin_image must be a MaterialButton: the size selector sizes and labels it, and the
        // background picker paints its background.
        sizeSelector = new SizeSelector(view, (MaterialButton) skinView);
        sizeSelector.loadFromEditor(editableButtonInfo);
        triggerSpinner = new TriggerSpinner(view);
        triggerSpinner.loadFromEditor(editableButtonInfo);
        backgroundPicker = new BackgroundPicker(view, skinView);
        backgroundPicker.loadFromEditor(editableButtonInfo);

        // An empty or null stored name falls back to the generic key name.
        if (!TextUtils.isEmpty(editableButtonInfo.getName())) {
            nameText.setText(editableButtonInfo.getName());
        } else {
            nameText.setText(view.getResources()
                                 .getString(R.string.key_name));
        }
    }

    @Override
    protected void attachContext(Context context) {
        initViews(context);
    }

    @Override
    protected void onWidgetBound() {
        titleText.setText(R.string.wizard_edit_title);
        titleText.append(" " + titleText.getResources()
                                        .getString(R.string.key_name));
    }

    @Override
    protected WidgetInfo getWidgetInfo() {
        // Flushes the helpers' choices into the editor before returning; the helpers exist only
        // after bindWidget has bound a non-null widget.
        applyToEditor((EditableButtonInfo) widgetInfo);
        return super.getWidgetInfo();
    }
}
