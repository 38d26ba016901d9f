/*
 * Wizard page that configures a numeric keypad widget: its name and one of two skins, gray or
 * blue. bindWidget ensures this.widgetInfo is an EditableNumericKeypadInfo, creating one with
 * default position, size and gray skin when needed, then fills the name field and the skin preview
 * from it. The two skin buttons write a skin name into the widget and swap the preview background,
 * and getWidgetInfo copies the typed name back in before returning it. bindViews must run first,
 * since both binding and name copying use the views it finds.
 */
package com.galsario.remote.xpad.wizard.keys;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.editor.EditableNumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import app.resources4.Res;

public class NumericKeypadPage extends WizardPageFragment {
    private TextView titleView;
    private TextView nameView;
    private LinearLayout skinLayout;

    private ImageView grayButton;
    private ImageView blueButton;

    public NumericKeypadPage(View view, int pageIndex,
                           WizardListener listener, Context context) {
        super(view, pageIndex, listener, context);
    }

    /**
     * Creates a keypad with fixed defaults: left-top gravity, layout values 100, 0, 100, 0, a 290
     * by 360 size and the gray skin. It is only called when the bound widget is not an editable
     * keypad, so an existing keypad never has its settings reset.
     */
    private void initWidgetInfo() {

        // Any widget that is not an EditableNumericKeypadInfo is replaced with a fresh keypad.
        if (this.widgetInfo == null || !(this.widgetInfo instanceof EditableNumericKeypadInfo)) {
            this.widgetInfo = new EditableNumericKeypadInfo();
        }

        EditableNumericKeypadInfo info = (EditableNumericKeypadInfo) this.widgetInfo;
        info.setGravity(LayoutGravity.LEFT_TOP);
        info.setLayout(100, 0, 100, 0);
        info.setSize(290, 360);
        info.setSkin(null, null, "csg_numerickeypad_base_gray", null);
    }

    private void bindViews(Context context) {
        titleView = (TextView) view.findViewById(Res.Mipmap.z9);
        nameView = (TextView) view.findViewById(Res.Mipmap.I0);
        skinLayout = (LinearLayout) view.findViewById(Res.Mipmap.Y2);
        grayButton = (ImageView) view.findViewById(Res.Mipmap.L0);
        blueButton = (ImageView) view.findViewById(Res.Mipmap.F0);

        titleView.setText(Res.Style.W7);
        // The skin preview is shown at half size and made non-interactive, so it only displays the
        // chosen skin.
        skinLayout.setScaleX(0.5f);
        skinLayout.setScaleY(0.5f);
        skinLayout.setClickable(false);
        skinLayout.setFocusable(false);

        grayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a keypad widget is bound; the skin string written here
                // matches the name bindWidget compares with getBackgroundUp.
                if (widgetInfo == null || !(widgetInfo instanceof NumericKeypadInfo)) {
                    return;
                }
                NumericKeypadInfo keypadInfo = (NumericKeypadInfo) widgetInfo;
                keypadInfo.setSkin(null,null, "csg_numerickeypad_base_gray", null);
                skinLayout.setBackgroundResource(Res.Drawable2.G2);
            }
        });

        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgetInfo == null || !(widgetInfo instanceof NumericKeypadInfo)) {
                    return;
                }
                NumericKeypadInfo keypadInfo = (NumericKeypadInfo) widgetInfo;
                keypadInfo.setSkin(null,null, "csg_numerickeypad_base_blue", null);
                skinLayout.setBackgroundResource(Res.Drawable2.F2);
            }
        });
    }

    /**
     * Copies the current text of the name field into the widget; a null widget does nothing. An
     * empty field is stored as an empty name, which bindWidget later shows as the default keypad
     * text.
     */
    private void applyName(EditableNumericKeypadInfo keypadInfo) {
        if (keypadInfo == null) {
            return;
        }
        keypadInfo.setName(nameView.getText().toString());
    }

    @Override
    protected void bindWidget(final WidgetInfo widgetInfo, boolean isNewWidget) {

        super.bindWidget(widgetInfo, isNewWidget);

        // Defaults are created only when no editable keypad widget is passed in.
        if (!(this.widgetInfo instanceof EditableNumericKeypadInfo)) {
            initWidgetInfo();
        }
        EditableNumericKeypadInfo keypadInfo = (EditableNumericKeypadInfo) this.widgetInfo;
        String keypadText = view.getResources().getString(Res.Style.P6);
        // Editing an existing keypad labels the confirm button with a prefix string, a space and
        // the keypad text; a new widget keeps the button's own text.
        if (!isNewWidget) {
            confirmButton.setText(confirmButton.getResources().getString(Res.Style.I7) + " " + keypadText);
        }
        confirmButton.setEnabled(true);
        // append rather than setText, so the keypad text follows the title set in bindViews.
        titleView.append(" " + keypadText);
        if (!TextUtils.isEmpty(keypadInfo.getName())) {
            nameView.setText(keypadInfo.getName());
        } else {
            nameView.setText(keypadText);
        }
        // Only the blue skin name, in any letter case, selects the blue preview; null, empty or
        // any other value falls back to gray.
        String keypadSkin = keypadInfo.getBackgroundUp();
        if (!TextUtils.isEmpty(keypadSkin) && "csg_numerickeypad_base_blue".equalsIgnoreCase(keypadSkin)) {
            skinLayout.setBackgroundResource(Res.Drawable2.F2);
        } else {
            skinLayout.setBackgroundResource(Res.Drawable2.G2);
        }
    }

    @Override
    protected void attachContext(Context context) {
        bindViews(context);
    }

    @Override
    protected void onWidgetBound() {
        TextView titleText = (TextView) view.findViewById(Res.Mipmap.z9);
        // Writes to the same title view used by bindViews and bindWidget, overwriting its text.
        titleText.setText(Res.Style.d8);
    }

    @Override
    protected WidgetInfo getWidgetInfo() {
        // The name is copied in just before the widget is handed out, so edits made to the name
        // field after binding are included; the cast requires a keypad widget or null.
        applyName((EditableNumericKeypadInfo) this.widgetInfo);
        return super.getWidgetInfo();
    }
}
