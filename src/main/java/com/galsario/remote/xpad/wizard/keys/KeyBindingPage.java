package com.galsario.remote.xpad.wizard.keys;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.galsario.remote.xpad.FirstIconPickerFragment;
import com.galsario.remote.xpad.FragmentListAdapter;
import com.galsario.remote.xpad.IconGridFragment;
import com.galsario.remote.xpad.PickerListener;
import com.galsario.remote.xpad.SecondIconPickerFragment;
import com.galsario.remote.xpad.ThirdIconPickerFragment;
import com.galsario.remote.xpad.dialog.ModifierKeyDialog;
import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.GridSelectorWizard;

import java.util.ArrayList;
import java.util.List;

import xpad.grid.XpadGridIcon;

import com.galsario.remote.pad.v2.R;

/**
 * Wizard page that binds the key a button sends. Ctrl, Shift and Alt each ask for their side
 * (ModifierKeyDialog) and are held with the key; a second tap drops one. The key grids (letters,
 * digits, function keys and the other keys) sit in tabs; a tap makes the key the button's primary
 * event, its title and its default icon, then the wizard moves on to the icon page (SLOT_ID_4).
 */
public class KeyBindingPage extends WizardPageFragment implements PickerListener {
    private final Fragment parentFragment;
    private TextView titleText;

    public KeyBindingPage(View pageLayout, int pageIndex,
                          WizardListener wizardListener, Context context,
                          Fragment parentFragment) {
        super(pageLayout, pageIndex, wizardListener, context);
        this.parentFragment = parentFragment;
    }

    /**
     * The same pickers as the joystick's key map, in the same order as their titles.
     */
    private void setupPager(Context context) {
        SecondIconPickerFragment letters = new SecondIconPickerFragment();
        letters.setListener(this);
        FirstIconPickerFragment digits = new FirstIconPickerFragment();
        digits.setListener(this);
        ThirdIconPickerFragment functionKeys = new ThirdIconPickerFragment();
        functionKeys.setListener(this);
        IconGridFragment otherKeys = new IconGridFragment();
        otherKeys.setListener(this);

        List<Fragment> fragments = new ArrayList<>(4);
        fragments.add(letters);
        fragments.add(digits);
        fragments.add(functionKeys);
        fragments.add(otherKeys);

        final String[] titles = {context.getString(R.string.tab_second_icons), context.getString(R.string.tab_first_icons),
                context.getString(R.string.tab_third_icons), context.getString(R.string.tab_icon_grid)};

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager = view.findViewById(R.id.viewPage);
        viewPager.setAdapter(new FragmentListAdapter(parentFragment, fragments));
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(titles[position]);
            }
        }).attach();
    }

    /**
     * The button being bound; a new one starts at the editor's corner.
     */
    private EditableButtonInfo editingKey() {
        if (!(widgetInfo instanceof EditableButtonInfo)) {
            widgetInfo = new EditableButtonInfo();
            widgetInfo.setGravity(LayoutGravity.LEFT_TOP);
            widgetInfo.setLayout(200, 0, 200, 0);
        }
        return (EditableButtonInfo) widgetInfo;
    }

    private boolean holds(EventCode left, EventCode right) {
        return widgetInfo instanceof EditableButtonInfo
                && (((EditableButtonInfo) widgetInfo).hasModifier(left) || ((EditableButtonInfo) widgetInfo).hasModifier(right));
    }

    private void bindModifier(final int id, final EventCode left, final EventCode right) {
        View toggle = view.findViewById(id);
        toggle.setActivated(holds(left, right));
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (holds(left, right)) {
                    editingKey().setModifier(left, false).setModifier(right, false);
                    v.setActivated(false);
                    return;
                }
                ModifierKeyDialog dialog = new ModifierKeyDialog(v.getContext(), id, true);
                dialog.attachEditor(editingKey());
                dialog.setOnDismissListener(d -> v.setActivated(holds(left, right)));
                dialog.show();
            }
        });
    }

    @Override
    protected void attachContext(Context context) {
        step = GridSelectorWizard.SLOT_ID_4;
        titleText = view.findViewById(R.id.page_title);
        titleText.setText(R.string.wizard_add_title);
        titleText.append(" " + titleText.getResources().getString(R.string.key_name));
        setupPager(context);
    }

    @Override
    protected void bindWidget(WidgetInfo widgetInfo, boolean editMode) {
        super.bindWidget(widgetInfo, editMode);
        bindModifier(R.id.key_ctrl, EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL);
        bindModifier(R.id.key_shift, EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT);
        bindModifier(R.id.key_alt, EventCode.KEYCODE_LEFT_ALT, EventCode.KEYCODE_RIGHT_ALT);
        // A new key can't go on until one is picked; an edited key keeps its own.
        confirmButton.setEnabled(widgetInfo != null);
    }

    @Override
    protected void onWidgetBound() {
        titleText.setText(R.string.wizard_edit_title);
        titleText.append(" " + titleText.getResources().getString(R.string.key_name));
    }

    @Override
    protected boolean canProceed() {
        return widgetInfo != null && ((EditableButtonInfo) widgetInfo).getPrimaryEvent() != null;
    }

    @Override
    public void onSelected(View view) {
        // The pickers tag each cell with its XpadGridIcon.
        XpadGridIcon key = (XpadGridIcon) view.getTag();
        EditableButtonInfo buttonInfo = editingKey();
        String icon = helper.getResourceName(key.resourceId);
        buttonInfo.setPrimaryEvent(new ActionInfo.Event(key.eventCode));
        buttonInfo.setDefaultIcon(icon);
        buttonInfo.setForeground(icon);
        buttonInfo.setTitle(key.title);
        buttonInfo.apply();

        confirmButton.setEnabled(true);
        if (listener != null) {
            listener.onNext(getStep());
        }
    }
}
