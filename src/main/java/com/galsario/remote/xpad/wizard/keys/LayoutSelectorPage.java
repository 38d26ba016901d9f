/*
 * Wizard page offering two choices, each an image whose tap sends the wizard to a different slot
 * through the listener's onNext. It carries no widget of its own: getWidgetInfo returns null and
 * bindWidget only disables the confirm button, so moving on happens through the two images.
 */
package com.galsario.remote.xpad.wizard.keys;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.GridSelectorWizard;

import app.resources4.Res;

public class LayoutSelectorPage extends WizardPageFragment {
    public LayoutSelectorPage(View pageLayout, int pageIndex,
                                  WizardListener wizardListener, Context context) {
        super(pageLayout, pageIndex, wizardListener, context);
    }

    @Override
    public void bindWidget(final WidgetInfo widgetInfo,
                              final boolean isNewWidget) {
        // The super implementation is not called; the disabled confirm button is the only effect.
        confirmButton.setEnabled(false);
    }

    @Override
    protected void attachContext(final Context context) {
        // Looked up once and used for both images; a result of 0 or less means it was not found
        // and the images keep their layout backgrounds.
        int itemId = ViewUtil.getSystemDrawableId("grid_selector_background");
        ImageView image = (ImageView) view.findViewById(Res.Mipmap.o0);
        if (itemId > 0) {
            image.setBackgroundResource(itemId);
        }
        view.findViewById(Res.Mipmap.o0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a tap while it is null does nothing.
                if (listener != null) {
                    listener.onNext(GridSelectorWizard.SLOT_ID_3);
                }
            }
        });

        image = (ImageView) view.findViewById(Res.Mipmap.q0);
        if (itemId > 0) {
            image.setBackgroundResource(itemId);
        }
        view.findViewById(Res.Mipmap.q0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext(GridSelectorWizard.SLOT_ID_12);
                }
            }
        });
        step = GridSelectorWizard.SLOT_ID_3;
    }

    @Override
    protected WidgetInfo getWidgetInfo() {
        return null;
    }
}
