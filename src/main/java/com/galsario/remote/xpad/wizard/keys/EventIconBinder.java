/*
 * Shows which of a set of event codes an edited button carries. For each matching code it puts the
 * icon or text at the same index onto a target view, and sets the visibility of the target and of
 * an optional companion view together. bindEditor runs that update and records the result on the
 * target as a Boolean tag.
 */
package com.galsario.remote.xpad.wizard.keys;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

public class EventIconBinder {
    private final EventCode[] eventCodes;
    private final Integer[] icons;
    private final String[] texts;
    private final View target;
    private final View emptyView;

    public EventIconBinder(
            EventCode[] eventCodes, Integer[] icons, String[] texts, View target, View emptyView
    ) {
        this.eventCodes = eventCodes;
        this.icons      = icons;
        this.texts      = texts;
        this.target     = target;
        this.emptyView  = emptyView;
    }

    // Shows the target only when the editor contains one of the event codes
    public boolean updateViews(EditableButtonInfo editor) {
        // With no codes it returns false and leaves every view untouched.
        if (eventCodes == null || eventCodes.length <= 0) {
            return false;
        }

        boolean hasModifier = false;
        // Every code is checked, so when several match, the icon or text of the last match wins;
        // icons and texts are read at the same index as eventCodes.
        for (int i = 0; i < eventCodes.length; i++) {
            if (editor.hasModifier(eventCodes[i])) {
                if (target instanceof ImageView) {
                    if (icons != null && icons[i] != null) {
                        ((ImageView) target).setImageResource(icons[i]);
                    }
                    hasModifier = true;
                } else if (target instanceof TextView) {
                    if (texts != null && texts[i] != null) {
                        ((TextView) target).setText(texts[i]);
                        target.setVisibility(View.VISIBLE);
                    }
                    hasModifier = true;
                }
            }
        }

        // emptyView is shown exactly when a match was found and hidden otherwise.
        if (emptyView != null) {
            emptyView.setVisibility(hasModifier ? View.VISIBLE : View.GONE);
        }
        // A target that is neither an ImageView nor a TextView never counts as a match and ends up
        // hidden.
        target.setVisibility(hasModifier ? View.VISIBLE : View.GONE);

        return hasModifier;
    }

    public void bindEditor(EditableButtonInfo editor) {
        boolean hasModifier = updateViews(editor);
        if (hasModifier) {
            // Activation is only switched on here and is never cleared.
            target.setActivated(true);
        }
        target.setTag(hasModifier ? Boolean.TRUE : Boolean.FALSE);
    }
}
