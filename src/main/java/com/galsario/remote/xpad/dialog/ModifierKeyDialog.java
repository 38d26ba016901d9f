/*
 * Builds an AlertDialog for choosing the left or right variant of Ctrl, Shift or Alt. Constructors
 * map the view id to a ModifierKey, onCreate builds the title, labels and buttons from it, and
 * attachEditor must precede the OK click for any key to change.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.StyleRes;

import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

import res.R;

/**
 * Asks which side of one modifier key to use. The left radio mirrors rememberChoice: it is checked
 * when true and the right one when false. OK stores the left radio's state back and sets that side on
 * the key given to attachEditor.
 */
public class ModifierKeyDialog extends AlertDialog implements DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static enum ModifierKey {
        CTRL,
        SHIFT,
        ALT
    }

    public static enum ModifierSide {
        LEFT,
        RIGHT,
        EITHER
    }

    /**
     * The view id passed to the constructor, kept as given even when it matches no modifier.
     */
    public int modifierId;

    private View layoutView;
    private RadioGroup radioGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private boolean rememberChoice;
    private ModifierKey modifierKey;
    private EditableButtonInfo editingKey;

    /**
     * id should be R.id.key_ctrl, key_shift or key_alt; any other id leaves modifierKey null, and
     * the switch in modifierName then throws NullPointerException when onCreate runs.
     */
    public ModifierKeyDialog(Context context, @StyleRes int theme, int id, boolean rememberChoice) {
        super(context, theme);

        this.modifierId = id;
        this.rememberChoice = rememberChoice;

        if (id == R.id.key_ctrl) {
            modifierKey = ModifierKey.CTRL;
        }
        else if (id == R.id.key_shift) {
            modifierKey = ModifierKey.SHIFT;
        }
        else if (id == R.id.key_alt) {
            modifierKey = ModifierKey.ALT;
        }
    }

    /**
     * Same as the themed constructor, with modifier_dialog_theme as the style.
     */
    public ModifierKeyDialog(Context context, int id, boolean rememberChoice) {
        super(context, R.style.modifier_dialog_theme);

        this.modifierId = id;
        this.rememberChoice = rememberChoice;

        if (id == R.id.key_ctrl) {
            modifierKey = ModifierKey.CTRL;
        }
        else if (id == R.id.key_shift) {
            modifierKey = ModifierKey.SHIFT;
        }
        else if (id == R.id.key_alt) {
            modifierKey = ModifierKey.ALT;
        }
    }

    private void bindViews() {
        leftRadio = (RadioButton) layoutView.findViewById(R.id.radio_left);
        rightRadio = (RadioButton) layoutView.findViewById(R.id.radio_right);
        // Labels are the resource word plus the key name, e.g. the modifier_left string followed
        // by " Shift" for SHIFT.
        leftRadio.setText(getContext().getString(R.string.modifier_left) + " " + modifierName(modifierKey));
        rightRadio.setText(getContext().getString(R.string.modifier_right) + " " + modifierName(modifierKey));

        radioGroup = (RadioGroup) layoutView.findViewById(R.id.radio_group_side);
        radioGroup.setOnCheckedChangeListener(this);

        // Both buttons use this dialog as their listener, so the choice is handled in onClick.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.dialog_ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.dialog_cancel), this);

        if (rememberChoice) {
            leftRadio.setChecked(true);
        }
        else {
            rightRadio.setChecked(true);
        }
    }

    private String modifierName(ModifierKey modifierKey) {
        switch (modifierKey) {
            case CTRL:
                return "Ctrl";
            case SHIFT:
                return "Shift";
            case ALT:
                return "Alt";
        }

        return null;
    }

    public void attachEditor(EditableButtonInfo editingKey) {
        this.editingKey = editingKey;
    }

    /**
     * Sets the chosen side of the modifier on the attached key and clears the other side.
     */
    private void applyToEditor() {
        if (editingKey == null) {
            return;
        }
        // CTRL is the default pair, so a null modifierKey also acts on the Ctrl codes. Example:
        // ALT with rememberChoice true sets LEFT_ALT on and RIGHT_ALT off.
        EventCode left = EventCode.KEYCODE_LEFT_CTRL, right = EventCode.KEYCODE_RIGHT_CTRL;
        if (modifierKey == ModifierKey.SHIFT) {
            left = EventCode.KEYCODE_LEFT_SHIFT;
            right = EventCode.KEYCODE_RIGHT_SHIFT;
        } else if (modifierKey == ModifierKey.ALT) {
            left = EventCode.KEYCODE_LEFT_ALT;
            right = EventCode.KEYCODE_RIGHT_ALT;
        }
        editingKey.setModifier(left, rememberChoice).setModifier(right, !rememberChoice);
    }

    public boolean isRememberChoice() {
        return rememberChoice;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Only the two radio ids are accepted; RadioGroup.clearCheck reports -1, which would also
        // throw here.
        if (id != R.id.radio_left && id != R.id.radio_right) {
            throw new IllegalArgumentException("unexpected radio id: " + id);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            // The radio state is read only on OK, so Cancel leaves rememberChoice and the editor
            // key as they were.
            case BUTTON_POSITIVE:
                rememberChoice = leftRadio.isChecked();
                applyToEditor();
                break;
            case BUTTON_NEGATIVE:
            default:
                break;
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutView = getLayoutInflater().inflate(R.layout.dialog_modifier_key, null);
        setView(layoutView);
        // The title format gets the key name in brackets, e.g. "[Alt]".
        setTitle(String.format(getContext().getString(R.string.modifier_dialog_title), "[" + modifierName(modifierKey) + "]"));
        bindViews();

        // super.onCreate comes last because AlertDialog builds its window content there from the
        // view, title and buttons set above.
        super.onCreate(savedInstanceState);
    }
}
