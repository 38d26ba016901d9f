/*
 * Shows the preference's title on a button found in the bound row. The click listener and
 * visibility are kept in fields, so values set before binding are applied when the row binds, and
 * values set after binding reach the button at once.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnhancedButtonPreference extends EnhancedPreference {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private Button button = null;
    private View.OnClickListener clickListener = null;
    private int visibility = View.VISIBLE;

    public EnhancedButtonPreference(Context context) {
        super(context);
    }

    public EnhancedButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The row layout may lack pref_btn. In that case the button stays null, and both setters
        // only store their value for a later bind.
        button = (Button) view.findViewById(R.id.pref_btn);
        if (button != null) {
            button.setText(getTitle());
            button.setVisibility(visibility);
            button.setOnClickListener(clickListener);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(listener);
        }
        // The listener is stored even when it is applied at once, because the next onBindView sets
        // the button's listener from this field again.
        clickListener = listener;
    }

    public void setVisibility(int visibility) {
        if (button != null) {
            button.setVisibility(visibility);
        }
        this.visibility = visibility;
    }
}
