/*
 * Wizard page whose grid slots 2, 6 and 9 each tell the listener which page comes next by passing
 * that slot's layout id to onNext. Each of these slots gets the system grid selector background
 * when that id is found. The page edits no widget: setWidgetInfo ignores its argument and
 * getWidgetInfo returns null.
 */
package com.galsario.remote.xpad.wizard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import com.galsario.remote.pad.v2.R;

public class GridSelectorWizard extends WizardPageFragment
{

    /**
     * Slot ids are layout resource ids; they are what onNext receives and what a page stores as
     * its step, as the joystick page does with SLOT_ID_10.
     */
    public static final int SLOT_ID_1  = R.layout.wizard_slot_1;
    public static final int SLOT_ID_2  = R.layout.wizard_slot_2;
    public static final int SLOT_ID_3  = R.layout.wizard_slot_3;
    public static final int SLOT_ID_4  = R.layout.wizard_slot_4;
    public static final int SLOT_ID_5  = R.layout.wizard_slot_5;
    public static final int SLOT_ID_6  = R.layout.wizard_slot_6;
    public static final int SLOT_ID_7  = R.layout.wizard_slot_7;
    public static final int SLOT_ID_8  = R.layout.wizard_slot_8;
    public static final int SLOT_ID_9  = R.layout.wizard_slot_9;
    public static final int SLOT_ID_10 = R.layout.wizard_slot_10;
    public static final int SLOT_ID_11 = R.layout.wizard_slot_11;
    public static final int SLOT_ID_12 = R.layout.wizard_slot_12;
    public static final int SLOT_ID_13 = R.layout.wizard_slot_13;

    /**
     * Pages that the mouse widget picker leads to.
     */
    public static final int STEP_MOUSE_BUTTON = SLOT_ID_7;
    public static final int STEP_SCROLL = SLOT_ID_11;
    public static final int STEP_TRACKPOINT = SLOT_ID_13;

    public GridSelectorWizard(View wizardView, int wizardPage, WizardListener listener, Context context) {
        super(wizardView, wizardPage, listener, context);
    }

    @Override
    protected void attachContext(Context context) {

        ImageView button;
        // Only a positive id is applied; otherwise each slot keeps the background from its layout.
        int styleId = ViewUtil.getSystemDrawableId("grid_selector_background");

        // The cast requires each wired slot view to be an ImageView.
        button = (ImageView)view.findViewById(R.id.wizard_grid_slot_2);
        if(styleId > 0)
            button.setBackgroundResource(styleId);
        view.findViewById(R.id.wizard_grid_slot_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing.
                if(listener != null)
                    listener.onNext(SLOT_ID_2);
            }
        });

        button = (ImageView)view.findViewById(R.id.wizard_grid_slot_6);
        if(styleId > 0)
            button.setBackgroundResource(styleId);
        view.findViewById(R.id.wizard_grid_slot_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(listener != null)
                listener.onNext(SLOT_ID_6);
            }
        });

        button = (ImageView)view.findViewById(R.id.wizard_grid_slot_9);
        if(styleId > 0)
            button.setBackgroundResource(styleId);
        view.findViewById(R.id.wizard_grid_slot_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onNext(SLOT_ID_9);
            }
        });
        // This page stores -1 as its step rather than a slot layout id.
        step = -1;
    }

    @Override
    public void setWidgetInfo(WidgetInfo widget) {

    }

    @Override
    protected WidgetInfo getWidgetInfo() {
        return null;
    }
}
