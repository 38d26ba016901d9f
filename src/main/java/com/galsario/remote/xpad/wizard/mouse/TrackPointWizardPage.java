/*
 * Configures a track-point widget in a wizard page. attachContext runs initViews, which finds the
 * views, shows a default red preview, wires the red and blue skin buttons and fills a mode spinner
 * whose selected position is stored as the widget's mode. bindWidget then loads the name, skin
 * preview, mode and sensitivity from the bound TrackPointInfo, and it needs initViews to have run
 * first. getWidgetInfo writes the name and sensitivity back, converting with value = 1 + progress
 * / 100.
 */
package com.galsario.remote.xpad.wizard.mouse;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import resources.AppResourceIds;
import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class TrackPointWizardPage extends WizardPageFragment {

    private TextView   titleText;
    private TextView   nameText;
    private SeekBar    sensitivitySeekBar;
    private Spinner    modeSpinner;
    private ImageView  blueButton;
    private ImageView  redButton;
    private ImageView  skinPreview;

    /**
     * One seek-bar step is 0.01 sensitivity.
     */
    public static final float SENSITIVITY_SCALE = 100.0f;
    public static final float SENSITIVITY_MIN   = 1.0f;
    /**
     * Evaluates to 1 + 100 / 100 = 2.0, so sensitivity spans 1.0 to 2.0 and progress spans 0 to
     * 100.
     */
    public static final float SENSITIVITY_MAX   = 1.0f + SENSITIVITY_SCALE / 100;

    public TrackPointWizardPage(View view, int titleResId, WizardListener listener,
                                Context context) {
        super(view, titleResId, listener, context);
    }

    private void initViews(final Context context) {
        titleText = (TextView) view.findViewById(AppResourceIds.id.wizard_title);
        nameText = (TextView) view.findViewById(AppResourceIds.id.widget_name);
        skinPreview = (ImageView) view.findViewById(AppResourceIds.id.skin_preview);
        redButton = (ImageView) view.findViewById(AppResourceIds.id.skin_default_button);
        blueButton = (ImageView) view.findViewById(AppResourceIds.id.skin_blue_button);
        modeSpinner = (Spinner) view.findViewById(AppResourceIds.id.mode_spinner);
        sensitivitySeekBar = (SeekBar) view.findViewById(AppResourceIds.id.sensitivity_seekbar);

        titleText.setText(AppResourceIds.string.wizard_title);

        // Default preview before any widget is bound: the red image drawn over the base
        // background.
        skinPreview.setImageResource(AppResourceIds.drawable.trackpoint_red);
        skinPreview.setBackgroundResource(AppResourceIds.drawable.trackpoint_base);
        // Red skin: ignored until a TrackPointInfo is bound. The base skin name is the same for
        // both colours; only the first skin name changes.
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((widgetInfo == null) || !(widgetInfo instanceof TrackPointInfo)) {
                    return;
                }
                ((TrackPointInfo) widgetInfo).setSkin("csg_trackpoint_red", null,
                        "csg_trackpoint_base", null);
                skinPreview.setImageResource(AppResourceIds.drawable.trackpoint_red);
            }
        });

        // Blue skin: same guard and base skin as the red button.
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((widgetInfo == null) || !(widgetInfo instanceof TrackPointInfo)) {
                    return;
                }
                ((TrackPointInfo) widgetInfo).setSkin("csg_trackpoint_blue", null,
                        "csg_trackpoint_base", null);
                skinPreview.setImageResource(AppResourceIds.drawable.trackpoint_blue);
            }
        });

        // Spinner positions come straight from this array, and onItemSelected stores the position
        // as tpmode, so the array order defines the mode numbers.
        String[] items = context.getResources()
                .getStringArray(AppResourceIds.array.trackpoint_modes);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, items);

        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(dataAdapter);

        // Writes the chosen position into the widget whenever the selection changes; with no
        // TrackPointInfo bound, the choice is dropped.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if ((widgetInfo == null) || !(widgetInfo instanceof TrackPointInfo)) {
                    return;
                }
                ((TrackPointInfo) widgetInfo).setTpmode(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A null argument is ignored. Progress 37 saves as 1 + 37 / 100 = 1.37, and the name is saved
     * as displayed, including the type-title fallback.
     */
    private void saveTrackPointInfo(TrackPointInfo editableInfo) {
        if (editableInfo == null) {
            return;
        }
        editableInfo.setName(nameText.getText().toString());
        editableInfo.setSensitivity(
                SENSITIVITY_MIN + sensitivitySeekBar.getProgress() / SENSITIVITY_SCALE);
    }

    /**
     * Casts the bound widget to TrackPointInfo without a type check; a null widget stops right
     * after the superclass call.
     */
    @Override
    protected void bindWidget(WidgetInfo widgetInfo, boolean isNew) {
        super.bindWidget(widgetInfo, isNew);

        if (widgetInfo == null) {
            return;
        }

        Resources res = view.getResources();
        String title = res.getString(AppResourceIds.string.widget_trackpoint);

        TrackPointInfo info = (TrackPointInfo) this.widgetInfo;
        String name = info.getName();
        float sensitivity = info.getSensitivity();

        // An existing widget relabels the confirm button with the prefix plus the type title; a
        // new one keeps its label, and in both cases the button is enabled.
        if (!isNew) {
            confirmButton.setText(confirmButton.getResources()
                    .getString(AppResourceIds.string.confirm_prefix) + " " + title);
        }

        confirmButton.setEnabled(true);

        // Appends to the current title, so a second bind without a reset repeats the type name.
        titleText.append(" " + title);

        // A null or empty name shows the type title instead.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        } else {
            nameText.setText(title);
        }

        // The preview follows the saved foreground skin name, resolved to a drawable by helper,
        // and replaces the red default.
        skinPreview.setImageResource(helper.getDrawableId(info.getForegroundUp()));

        // Restores the mode by spinner position, matching how onItemSelected stores it.
        modeSpinner.setSelection(info.getTpmode());

        // Clamping keeps the progress in 0..100; the progress is rounded to the nearest 0.01 step.
        if (SENSITIVITY_MIN > sensitivity) {
            // A sensitivity below 1, such as 0.8, becomes progress 0 and saves back as 1.0.
            sensitivitySeekBar.setProgress(0);
        } else if (SENSITIVITY_MAX < sensitivity) {
            // Above 2, such as 2.5, caps at (2 - 1) * 100 = 100 and saves back as 2.0.
            sensitivitySeekBar.setProgress((int) ((SENSITIVITY_MAX - SENSITIVITY_MIN)
                    * SENSITIVITY_SCALE));
        } else {
            sensitivitySeekBar.setProgress(Math.round(
                    (sensitivity - SENSITIVITY_MIN) * SENSITIVITY_SCALE));
        }
    }

    /**
     * Delegates view setup to initViews; bindWidget depends on it having run.
     */
    @Override
    protected void attachContext(Context context) {
        initViews(context);
    }

    /**
     * Replaces the title outright, so any appended type name is dropped if this is called after
     * bindWidget.
     */
    @Override
    protected void onWidgetBound() {
        titleText.setText(AppResourceIds.string.wizard_title_bound);
    }

    /**
     * Saves the view state only for a TrackPointInfo; any other widget reaches the superclass
     * unchanged.
     */
    @Override
    protected WidgetInfo getWidgetInfo() {
        if (widgetInfo instanceof TrackPointInfo) {
            saveTrackPointInfo((TrackPointInfo) widgetInfo);
        }

        return super.getWidgetInfo();
    }
}
