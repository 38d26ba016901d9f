package com.galsario.terminal.view.extrakeys;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galsario.remote.session.ssh.SshControls;

/**
 * A row of buttons for the keys that a soft keyboard lacks (ESC, TAB, CTRL, arrows...). CTRL and
 * ALT stay pressed until the next key is typed; every other button is given to the client. Each
 * key is as wide as its word; a row wider than the view scrolls, a narrower one fills it.
 */
public class ExtraKeysView extends HorizontalScrollView {

    public static final String CTRL = "CTRL";
    public static final String ALT = "ALT";

    private final LinearLayout row;
    private SshControls client;
    private boolean buttonTextAllCaps = true;
    private Button ctrlButton;
    private Button altButton;

    public ExtraKeysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setExtraKeysViewClient(SshControls client) {
        this.client = client;
    }

    public void setButtonTextAllCaps(boolean allCaps) {
        buttonTextAllCaps = allCaps;
    }

    /**
     * Replaces the buttons with one for each key, in order.
     */
    public void reload(String[] keys) {
        row.removeAllViews();
        ctrlButton = null;
        altButton = null;
        for (String key : keys) {
            Button button = new Button(getContext());
            button.setText(key);
            button.setAllCaps(buttonTextAllCaps);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            if (CTRL.equals(key)) {
                ctrlButton = button;
            } else if (ALT.equals(key)) {
                altButton = button;
            }
            button.setOnClickListener(v -> {
                if (v == ctrlButton || v == altButton) {
                    v.setActivated(!v.isActivated());
                } else if (client != null) {
                    client.onExtraKeyButtonClick(key);
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * @return whether CTRL (or ALT) is pressed; reading it releases the button
     */
    public boolean readSpecialButton(String key) {
        Button button = CTRL.equals(key) ? ctrlButton : ALT.equals(key) ? altButton : null;
        if (button == null || !button.isActivated()) {
            return false;
        }
        button.setActivated(false);
        return true;
    }
}
