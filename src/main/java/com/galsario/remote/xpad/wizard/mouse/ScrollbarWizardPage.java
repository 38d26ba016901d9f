/*
 * Configures a scrollbar or scroll-wheel widget in a wizard page. attachContext runs initViews,
 * which finds the views and wires two skin buttons; each button writes skin names into the bound
 * widget and updates the preview. bindWidget then fills the title, name field, sensitivity seek
 * bar and preview from the bound widget, so initViews must already have run or those field
 * accesses throw NullPointerException. getWidgetInfo writes the edited name and sensitivity back
 * before returning the superclass result, converting with value = 1 + progress / 10.
 */
package com.galsario.remote.xpad.wizard.mouse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import resources.AppResourceIds;
import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.editor.EditableScrollWheelInfo;
import com.galsario.remote.xpad.editor.EditableScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class ScrollbarWizardPage extends WizardPageFragment {

    private TextView   titleText;
    private TextView   nameText;
    private SeekBar    sensitivitySeekBar;
    private ImageView  blueButton;
    private ImageView  grayButton;
    private ImageView  skinPreview;

    /**
     * Progress units per sensitivity unit: one seek-bar step is 0.1, so the range from 1 to 10
     * spans 90 steps.
     */
    public static final float SENSITIVITY_SCALE = 10.0f;
    public static final float SENSITIVITY_MIN   = 1.0f;
    /**
     * Equal to the scale, so the top sensitivity is 10.0, which the clamp in bindWidget turns into
     * progress (10 - 1) * 10 = 90.
     */
    public static final float SENSITIVITY_MAX   = SENSITIVITY_SCALE;

    public ScrollbarWizardPage(View view, int titleResId, WizardListener listener,
                               Context context) {
        super(view, titleResId, listener, context);
    }

    /**
     * Looks up every view the page uses and wires the two skin buttons; the context argument is
     * not read here. It must run before bindWidget, which dereferences these fields.
     */
    private void initViews(Context context) {
        titleText = (TextView) view.findViewById(AppResourceIds.id.wizard_title);
        nameText = (TextView) view.findViewById(AppResourceIds.id.widget_name);
        sensitivitySeekBar = (SeekBar) view.findViewById(AppResourceIds.id.sensitivity_seekbar);
        skinPreview = (ImageView) view.findViewById(AppResourceIds.id.skin_preview);
        grayButton = (ImageView) view.findViewById(AppResourceIds.id.skin_default_button);
        blueButton = (ImageView) view.findViewById(AppResourceIds.id.skin_blue_button);

        // Sets the base title; bindWidget later appends the widget type to this text.
        titleText.setText(AppResourceIds.string.wizard_title);

        // Gray skin: picks the gray skin names for whichever widget type is bound and mirrors the
        // choice in the preview; with any other type, or no widget at all, the click does nothing.
        grayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgetInfo instanceof ScrollbarInfo) {
                    widgetInfo.setSkin("csg_scrollbar_nub", null,
                            "csg_scrollbar_gray", null);
                    skinPreview.setImageResource(AppResourceIds.drawable.scrollbar_gray);

                } else if (widgetInfo instanceof ScrollWheelInfo) {
                    widgetInfo.setSkin("csg_scrollwheel_calibration", null,
                            "csg_scrollwheel_gray", null);
                    skinPreview.setImageResource(AppResourceIds.drawable.scrollwheel_gray);
                }
            }
        });

        // Blue skin: same branching as the gray button, with the blue skin names and drawables.
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgetInfo instanceof ScrollbarInfo) {
                    widgetInfo.setSkin("csg_scrollbar_nub", null,
                            "csg_scrollbar_blue", null);
                    skinPreview.setImageResource(AppResourceIds.drawable.scrollbar_blue);

                } else if (widgetInfo instanceof ScrollWheelInfo) {
                    widgetInfo.setSkin("csg_scrollwheel_calibration", null,
                            "csg_scrollwheel_blue", null);
                    skinPreview.setImageResource(AppResourceIds.drawable.scrollwheel_blue);
                }
            }
        });
    }

    /**
     * Copies the view state into the scrollbar info, and a null argument is ignored. The name is
     * saved as displayed, so an untouched field saves the type title that bindWidget filled in;
     * progress 35 saves as 1 + 35 / 10 = 4.5.
     */
    private void saveScrollbarInfo(EditableScrollbarInfo editableInfo) {
        if (editableInfo == null) {
            return;
        }
        editableInfo.setName(nameText.getText().toString());
        editableInfo.setSensitivity(
                SENSITIVITY_MIN + sensitivitySeekBar.getProgress() / SENSITIVITY_SCALE);
    }

    /**
     * Same name and sensitivity conversion as saveScrollbarInfo, applied to a scroll wheel.
     */
    private void saveScrollWheelInfo(EditableScrollWheelInfo editableInfo) {
        if (editableInfo == null) {
            return;
        }
        editableInfo.setName(nameText.getText().toString());
        editableInfo.setSensitivity(
                SENSITIVITY_MIN + sensitivitySeekBar.getProgress() / SENSITIVITY_SCALE);
    }

    /**
     * Fills the page from a widget; a null widget stops right after the superclass call. Any
     * widget that is not an EditableScrollbarInfo takes the scroll-wheel branch and is cast to
     * EditableScrollWheelInfo.
     */
    @Override
    protected void bindWidget(WidgetInfo widgetInfo, boolean isNew) {
        super.bindWidget(widgetInfo, isNew);

        if (widgetInfo == null) {
            return;
        }

        view.getResources().getString(AppResourceIds.string.widget_scroll_wheel);
        String title;
        String name;
        float sensitivity;
        int skinResId;

        if (this.widgetInfo instanceof EditableScrollbarInfo) {
            title = view.getResources().getString(AppResourceIds.string.widget_scrollbar);

            EditableScrollbarInfo info = (EditableScrollbarInfo) this.widgetInfo;
            name = info.getName();
            sensitivity = info.getSensitivity();
            String skinName = info.getBackgroundUp();
            // Gray is the default; only a background skin matching the blue scrollbar name, in any
            // letter case, selects the blue preview, and a null or empty name stays gray.
            skinResId = AppResourceIds.drawable.scrollbar_gray;
            if ((!TextUtils.isEmpty(skinName)
                    && "csg_scrollbar_blue".equalsIgnoreCase(skinName))) {
                skinResId = AppResourceIds.drawable.scrollbar_blue;
            }
        } else {
            title = view.getResources().getString(AppResourceIds.string.widget_scroll_wheel);

            EditableScrollWheelInfo info = (EditableScrollWheelInfo) this.widgetInfo;
            name = info.getName();
            sensitivity = info.getSensitivity();
            String skinName = info.getBackgroundUp();
            // Same default-to-gray rule as the scrollbar branch, matched against the blue
            // scroll-wheel name.
            skinResId = AppResourceIds.drawable.scrollwheel_gray;
            if ((!TextUtils.isEmpty(skinName)
                    && "csg_scrollwheel_blue".equalsIgnoreCase(skinName))) {
                skinResId = AppResourceIds.drawable.scrollwheel_blue;
            }
        }

        // Only an existing widget gets a relabelled confirm button, the prefix string plus the
        // type title; a new one keeps its label, and in both cases the button is enabled.
        if (!isNew) {
            confirmButton.setText(confirmButton.getResources()
                    .getString(AppResourceIds.string.confirm_prefix) + " " + title);
        }

        confirmButton.setEnabled(true);

        // Appends to the current title text rather than replacing it, so binding twice without a
        // reset repeats the type name.
        titleText.append(" " + title);

        // A null or empty name falls back to the type title, which getWidgetInfo then saves as the
        // name unless the user edits it.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        } else {
            nameText.setText(title);
        }

        // Clamping keeps the progress in 0..90. The progress is rounded, so 2.57 shows as 16 and
        // saves back as 2.6.
        if (SENSITIVITY_MIN > sensitivity) {
            // A sensitivity below 1, such as 0.5, maps to progress 0 and saves back as 1.0.
            sensitivitySeekBar.setProgress(0);
        } else if (SENSITIVITY_MAX < sensitivity) {
            // Above 10, such as 12, caps at progress 90 and saves back as 10.0.
            sensitivitySeekBar.setProgress((int) ((SENSITIVITY_MAX - SENSITIVITY_MIN)
                    * SENSITIVITY_SCALE));
        } else {
            sensitivitySeekBar.setProgress(Math.round(
                    (sensitivity - SENSITIVITY_MIN) * SENSITIVITY_SCALE));
        }
        skinPreview.setImageResource(skinResId);
    }

    /**
     * Entry point for view setup; delegates to initViews, which bindWidget depends on.
     */
    @Override
    protected void attachContext(Context context) {
        initViews(context);
    }

    /**
     * setText replaces the title outright, so any type name that bindWidget appended is dropped if
     * this runs after it.
     */
    @Override
    protected void onWidgetBound() {
        titleText.setText(AppResourceIds.string.wizard_title_bound);
    }

    /**
     * Flushes the name and sensitivity from the views into the bound info before returning the
     * superclass result; a widget that is not an EditableScrollbarInfo goes to the scroll-wheel
     * save.
     */
    @Override
    protected WidgetInfo getWidgetInfo() {
        if (widgetInfo instanceof EditableScrollbarInfo) {
            saveScrollbarInfo((EditableScrollbarInfo) widgetInfo);
        } else {
            saveScrollWheelInfo((EditableScrollWheelInfo) widgetInfo);
        }

        return super.getWidgetInfo();
    }
}
