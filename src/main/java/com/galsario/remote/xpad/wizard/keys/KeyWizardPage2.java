/*
 * Wizard page that lets the user pick the foreground icon of a button widget and shows a live
 * preview of it. attachContext finds the preview views, builds six modifier binders and fills
 * three tabbed grids; a tap in any grid reaches onSelected, which writes the chosen icon name and
 * label into an EditableButtonInfo and applies it. bindWidget reads the bound button's primary
 * event, resolves it to an XpadGridIcon kept in currentKeyInfo, and decides whether the preview
 * shows the key's text or its icon. applyKeyItem reuses currentKeyInfo and defaultDrawable, so the
 * first grid entry does nothing until bindWidget has succeeded.
 */
package com.galsario.remote.xpad.wizard.keys;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.galsario.remote.xpad.FragmentListAdapter;
import com.galsario.remote.xpad.GamepadUtils;
import com.galsario.remote.xpad.GridItem;
import com.galsario.remote.xpad.ItemGridFragment;
import com.galsario.remote.xpad.PickerListener;
import com.galsario.remote.xpad.dialog.WizardPageFragment;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.GridSelectorWizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xpad.grid.XpadGridIcon;
import app.resources4.Res;

public class KeyWizardPage2 extends WizardPageFragment implements PickerListener {
    private static final Logger log = LoggerFactory.getLogger("ST-XPad");
    private ImageView previewImage;
    private ImageView previewIcon;
    private TextView previewLabel;
    /**
     * One binder per modifier group, created by bindViews; bindWidget refreshes each from the
     * bound button and skips them while this is still null.
     */
    private EventIconBinder[] keyGroups;
    /**
     * Combined preview of the bound key built in bindWidget; it may be null, and applyKeyItem
     * shows it when the -1 entry is picked for a key without a title.
     */
    private Drawable defaultDrawable;

    /**
     * Icons for the first tab. Entry -1 is the special case handled in applyKeyItem; every other
     * entry, 0 included, takes the plain resource branch there.
     */
    private final GridItem keyItems[] = {new GridItem( -1), new GridItem(0),
            new GridItem(Res.Drawable2.N), new GridItem(Res.Drawable2.O), new GridItem(Res.Drawable2.P), new GridItem(Res.Drawable2.Q),
            new GridItem(Res.Drawable2.R), new GridItem(Res.Drawable2.V), new GridItem(Res.Drawable2.Z), new GridItem(Res.Drawable2.b0),
            new GridItem(Res.Drawable2.c0), new GridItem(Res.Drawable2.g0), new GridItem(Res.Drawable2.h0), new GridItem(Res.Drawable2.k0),
            new GridItem(Res.Drawable2.j0), new GridItem(Res.Drawable2.m0), new GridItem(Res.Drawable2.o0), new GridItem(Res.Drawable2.t0),
            new GridItem(Res.Drawable2.I0), new GridItem(Res.Drawable2.J0), new GridItem(Res.Drawable2.K0), new GridItem(Res.Drawable2.O0),
            new GridItem(Res.Drawable2.P0), new GridItem(Res.Drawable2.Q0), new GridItem(Res.Drawable2.R0), new GridItem(Res.Drawable2.S0),
            new GridItem(Res.Drawable2.T0), new GridItem(Res.Drawable2.V0), new GridItem(Res.Drawable2.X0), new GridItem(Res.Drawable2.Z0),
            new GridItem(Res.Drawable2.b1), new GridItem(Res.Drawable2.e1), new GridItem(Res.Drawable2.f1), new GridItem(Res.Drawable2.g1),
            new GridItem(Res.Drawable2.j1), new GridItem(Res.Drawable2.k1), new GridItem(Res.Drawable2.l1), new GridItem(Res.Drawable2.m1),
            new GridItem(Res.Drawable2.n1), new GridItem(Res.Drawable2.o1), new GridItem(Res.Drawable2.p1), new GridItem(Res.Drawable2.r1),
            new GridItem(Res.Drawable2.s1), new GridItem(Res.Drawable2.D1), new GridItem(Res.Drawable2.E1), new GridItem(Res.Drawable2.G1),
            new GridItem(Res.Drawable2.H1), new GridItem(Res.Drawable2.I1), new GridItem(Res.Drawable2.L1), new GridItem(Res.Drawable2.M1),
            new GridItem(Res.Drawable2.P1), new GridItem(Res.Drawable2.Q1), new GridItem(Res.Drawable2.R1), new GridItem(Res.Drawable2.V1),
            new GridItem(Res.Drawable2.W1), new GridItem(Res.Drawable2.X1), new GridItem(Res.Drawable2.Y1), new GridItem(Res.Drawable2.Z1),
            new GridItem(Res.Drawable2.c2), new GridItem(Res.Drawable2.d2), new GridItem(Res.Drawable2.f2), new GridItem(Res.Drawable2.i2),
            new GridItem(Res.Drawable2.j2), new GridItem(Res.Drawable2.k2), new GridItem(Res.Drawable2.l2), new GridItem(Res.Drawable2.n2),
            new GridItem(Res.Drawable2.o2), new GridItem(Res.Drawable2.q2), new GridItem(Res.Drawable2.r2), new GridItem(Res.Drawable2.x2),
            new GridItem(Res.Drawable2.y2)};

    /**
     * Letter icons with labels; applyKeyItem stores the label as the button description, so
     * picking the first entry gives the description "A".
     */
    private final GridItem letterItems[] = {new GridItem(Res.Drawable2.J, "A"), new GridItem(Res.Drawable2.S, "B"), new GridItem(Res.Drawable2.X, "C"),
            new GridItem(Res.Drawable2.i0, "D"), new GridItem(Res.Drawable2.n0, "E"), new GridItem(Res.Drawable2.v0, "F"),
            new GridItem(Res.Drawable2.L0, "G"), new GridItem(Res.Drawable2.N0, "H"), new GridItem(Res.Drawable2.U0, "I"),
            new GridItem(Res.Drawable2.Y0, "J"), new GridItem(Res.Drawable2.a1, "K"), new GridItem(Res.Drawable2.c1, "L"),
            new GridItem(Res.Drawable2.h1, "M"), new GridItem(Res.Drawable2.q1, "N"), new GridItem(Res.Drawable2.u1, "O"),
            new GridItem(Res.Drawable2.w1, "P"), new GridItem(Res.Drawable2.J1, "Q"), new GridItem(Res.Drawable2.K1, "R"),
            new GridItem(Res.Drawable2.O1, "S"), new GridItem(Res.Drawable2.g2, "T"), new GridItem(Res.Drawable2.m2, "U"),
            new GridItem(Res.Drawable2.p2, "V"), new GridItem(Res.Drawable2.s2, "W"), new GridItem(Res.Drawable2.u2, "X"),
            new GridItem(Res.Drawable2.v2, "Y"), new GridItem(Res.Drawable2.w2, "Z")};

    /**
     * Digit icons for the third tab, listed ahead of functionItems in the same grid.
     */
    private final GridItem digitItems[] = {new GridItem(Res.Drawable2.z, "0"), new GridItem(Res.Drawable2.A, "1"), new GridItem(Res.Drawable2.B, "2"),
            new GridItem(Res.Drawable2.C, "3"), new GridItem(Res.Drawable2.D, "4"), new GridItem(Res.Drawable2.E, "5"),
            new GridItem(Res.Drawable2.F, "6"), new GridItem(Res.Drawable2.G, "7"), new GridItem(Res.Drawable2.H, "8"),
            new GridItem(Res.Drawable2.I, "9")};

    /**
     * Function-key icons appended after digitItems in the third grid, which is why that tab's
     * title joins two strings with a slash.
     */
    private final GridItem functionItems[] = {new GridItem(Res.Drawable2.w0, "F1"), new GridItem(Res.Drawable2.A0, "F2"), new GridItem(Res.Drawable2.B0, "F3"),
            new GridItem(Res.Drawable2.C0, "F4"), new GridItem(Res.Drawable2.D0, "F5"), new GridItem(Res.Drawable2.E0, "F6"),
            new GridItem(Res.Drawable2.F0, "F7"), new GridItem(Res.Drawable2.G0, "F8"), new GridItem(Res.Drawable2.H0, "F9"),
            new GridItem(Res.Drawable2.x0, "F10"), new GridItem(Res.Drawable2.y0, "F11"), new GridItem(Res.Drawable2.z0, "F12")};

    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    /**
     * Owner handed to FragmentListAdapter in setupPager.
     */
    private Fragment parentFragment;

    public KeyWizardPage2(View pageLayout, int pageIndex,
                          WizardListener wizardListener, Context context,
                          Fragment parentFragment) {
        super(pageLayout, pageIndex, wizardListener, context);

        this.parentFragment = parentFragment;

    }

    /**
     * Builds one ItemGridFragment per tab and joins them to the ViewPager2 through
     * TabLayoutMediator. The fragments list and the titles list share one order (keys, letters,
     * digits plus function keys), because onConfigureTab looks each title up by pager position; a
     * fragment added without a matching title would make titles.get throw. Requires bindViews to
     * have set tabLayout and viewPager first.
     */
    private void setupPager(final Context context) {
        List<Fragment> fragments = new ArrayList<>(3);

        ItemGridFragment keyFragment = new ItemGridFragment();
        keyFragment.addItems(Arrays.asList(keyItems));
        // Each grid reports taps back to this page, which routes them through onSelected to
        // applyKeyItem.
        keyFragment.setListener(this);
        fragments.add(keyFragment);

        ItemGridFragment letterFragment = new ItemGridFragment();
        letterFragment.addItems(Arrays.asList(letterItems));
        letterFragment.setListener(this);
        fragments.add(letterFragment);

        ItemGridFragment digitalFragment = new ItemGridFragment();
        digitalFragment.addItems(Arrays.asList(digitItems));
        digitalFragment.addItems(Arrays.asList(functionItems));
        digitalFragment.setListener(this);
        fragments.add(digitalFragment);

        TabLayout.Tab keysTabLayout = tabLayout
                .newTab();
        TabLayout.Tab lettersTabLayout = tabLayout
                .newTab();
        TabLayout.Tab digitsTabLayout = tabLayout
                .newTab();

        tabLayout.addTab(keysTabLayout);
        tabLayout.addTab(lettersTabLayout);
        tabLayout.addTab(digitsTabLayout);

        final List<String> titles = new ArrayList<>();
        titles.add(context.getResources().getString(Res.Style.a7));
        titles.add(context.getString(Res.Style.Y6));
        titles.add(context.getString(Res.Style.X6) + "/" + context.getString(Res.Style.Z6));

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        tab.setText(titles.get(position));
                        // Each tab also gets a custom view layout, applied after its text.
                        tab.setCustomView(Res.Menu2.m0);
                    }
                });

        FragmentListAdapter adapter = new FragmentListAdapter(parentFragment, fragments);

        // The adapter must be set before attach, because TabLayoutMediator.attach throws when the
        // ViewPager2 has no adapter yet.
        viewPager.setAdapter(adapter);
        tabLayoutMediator.attach();
    }

    /**
     * Looks up every view this page uses inside its inflated layout, so view must already be set.
     * It stores tabLayout and viewPager for setupPager and builds keyGroups for bindWidget.
     */
    private void bindViews(final Context context) {
        previewImage = (ImageView) view.findViewById(Res.Mipmap.T3);
        previewImage.setActivated(true);
        previewIcon = (ImageView) view.findViewById(Res.Mipmap.R);
        previewLabel = (TextView) view.findViewById(Res.Mipmap.f0);

        // Each binder gets arrays of event codes, icons and names in the same order plus two views
        // from the layout; single-entry groups cover one key, while the Ctrl, Alt and Shift groups
        // list the left key first and the right key second.
        EventIconBinder winBinder = new EventIconBinder(
                new EventCode[]{EventCode.KEYCODE_LEFT_WIN},
                new Integer[]{Res.Drawable2.t2},
                new String[]{"Windows"},
                view.findViewById(Res.Mipmap.d2),
                view.findViewById(Res.Mipmap.c2));

        EventIconBinder cmdBinder = new EventIconBinder(
                new EventCode[]{EventCode.KEYCODE_MAC},
                new Integer[]{Res.Drawable2.i1},
                new String[]{"Cmd"},
                view.findViewById(Res.Mipmap.U1),
                view.findViewById(Res.Mipmap.T1));

        EventIconBinder optBinder = new EventIconBinder(
                new EventCode[]{EventCode.KEYCODE_OPTION},
                new Integer[]{Res.Drawable2.v1},
                new String[]{"Opt"},
                view.findViewById(Res.Mipmap.Z1),
                view.findViewById(Res.Mipmap.Y1));

        EventIconBinder ctrlBinder = new EventIconBinder(
                new EventCode[]{EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL},
                new Integer[]{Res.Drawable2.d0, Res.Drawable2.f0},
                new String[]{"Ctrl", "R-Ctrl"},
                view.findViewById(Res.Mipmap.W1),
                view.findViewById(Res.Mipmap.V1));

        EventIconBinder altBinder = new EventIconBinder(
                new EventCode[]{EventCode.KEYCODE_LEFT_ALT, EventCode.KEYCODE_RIGHT_ALT},
                new Integer[]{Res.Drawable2.K, Res.Drawable2.L},
                new String[]{"Alt", "R-Alt"},
                view.findViewById(Res.Mipmap.S1),
                view.findViewById(Res.Mipmap.R1));

        EventIconBinder shiftBinder = new EventIconBinder(
                new EventCode[]{EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT},
                new Integer[]{Res.Drawable2.T1, Res.Drawable2.U1},
                new String[]{"Shift", "R-Shift"},
                view.findViewById(Res.Mipmap.b2),
                view.findViewById(Res.Mipmap.a2));


        // This order is only the order in which bindWidget refreshes the binders.
        keyGroups = new EventIconBinder[]{winBinder, cmdBinder, optBinder, ctrlBinder, altBinder, shiftBinder};

        tabLayout = (TabLayout)view.findViewById(Res.Mipmap.A4);
        viewPager = (ViewPager2)view.findViewById(Res.Mipmap.E6);


    }

    /**
     * Turns a tapped grid item into the button's foreground. An absent widget is replaced with a
     * new EditableButtonInfo; any other widget type must be an EditableButtonInfo or the cast
     * fails. The foreground is stored as a resource name from helper rather than an id, together
     * with the item's label as description, and apply() commits both.
     */
    private void applyKeyItem(GridItem keyItem) {
        log.trace("");
        if (this.widgetInfo == null) {
            this.widgetInfo = new EditableButtonInfo();
        }

        final EditableButtonInfo buttonInfo = (EditableButtonInfo) this.widgetInfo;

        String foreground;
        // -1 selects the key's own default icon
        if (keyItem.iconRes == -1) {
            // currentKeyInfo is only set by a successful bindWidget; before that, picking the -1
            // entry leaves both widget and preview unchanged.
            if (currentKeyInfo == null) {
                return;
            }
            foreground = helper.getResourceName(currentKeyInfo.resourceId);
            if (currentKeyInfo.title != null) {
                // Titled keys are previewed by rendering the text that bindWidget put into
                // previewLabel.
                previewImage.setImageDrawable(GamepadUtils.textToDrawable(previewLabel));
            } else {
                previewImage.setImageDrawable(defaultDrawable);
            }
        } else {
            foreground = helper.getResourceName(keyItem.iconRes);
            // Drops whatever drawable an earlier -1 selection set before the chosen resource is
            // loaded.
            previewImage.setImageDrawable(null);
            previewImage.setImageResource(keyItem.iconRes);
        }
        buttonInfo.setForeground(foreground)
                .setDescription(keyItem.label);
        buttonInfo.apply();
    }

    @Override
    public void onSelected(View view) {
        // The grid cell's tag must hold a GridItem; anything else fails this cast.
        GridItem item = (GridItem) view.getTag();
        applyKeyItem(item);
    }

    /**
     * Key shown by the bound button, resolved from its primary event code; null until bindWidget
     * succeeds.
     */
    private XpadGridIcon currentKeyInfo;
    @Override
    protected void bindWidget(final WidgetInfo widgetInfo,
                              boolean isNewWidget) {
        super.bindWidget(widgetInfo, isNewWidget);
        log.trace("info:{}", widgetInfo);
        if (widgetInfo != null) {
            // Reset first so that a failure below leaves no key from an earlier widget for
            // applyKeyItem to reuse.
            currentKeyInfo = null;
            try {
                EditableButtonInfo buttonInfo = (EditableButtonInfo) this.widgetInfo;
                // A cast failure or a null result anywhere along this chain ends in the catch
                // below, which logs it; the preview views then keep what they showed before.
                currentKeyInfo = XpadGridIcon.fromEventCode(buttonInfo.getPrimaryEvent().eCode);
                // A key with a title is previewed as text with its icon view hidden; otherwise the
                // icon is shown and the label hidden, so exactly one of the two is visible.
                if (currentKeyInfo.title != null) {
                    previewLabel.setText(currentKeyInfo.title);
                    previewLabel.setVisibility(View.VISIBLE);
                    previewIcon.setVisibility(View.GONE);
                } else {
                    previewIcon.setImageResource(currentKeyInfo.resourceId);
                    previewLabel.setVisibility(View.GONE);
                    previewIcon.setVisibility(View.VISIBLE);
                }

                defaultDrawable = GamepadUtils.buildCombinedDrawable(currentKeyInfo.resourceId, buttonInfo,
                        view.getContext());
                // The stored foreground is a resource name; helper turns it back into an id, and a
                // result of 0 or less counts as no usable foreground.
                int foregroundResId = helper.getDrawableId(this.widgetInfo.getForegroundUp());
                if (foregroundResId > 0) {
                    // A foreground that is a different icon leaves the preview as it is; only the
                    // key's own icon is re-rendered, e.g. a foreground id equal to
                    // currentKeyInfo.resourceId shows the label text, or defaultDrawable, or the
                    // raw resource when defaultDrawable is null.
                    if (foregroundResId == currentKeyInfo.resourceId) {
                        if (currentKeyInfo.title != null) {
                            previewImage.setImageDrawable(GamepadUtils.textToDrawable(previewLabel));
                        } else {
                            if (defaultDrawable != null) {
                                previewImage.setImageDrawable(defaultDrawable);
                            } else {
                                previewImage.setImageResource(foregroundResId);
                            }
                        }
                    }
                } else {
                    if (currentKeyInfo.title != null) {
                        // Posted so the label text set above is rendered into the drawable on a
                        // later turn of the UI thread rather than immediately.
                        previewImage.post(() -> previewImage.setImageDrawable(GamepadUtils.textToDrawable(previewLabel)));
                    } else {
                        previewImage.setImageDrawable(defaultDrawable);
                    }
                }
            } catch (Exception e) {
                log.warn("Could not bind key preview", e);
            }

            // Runs even when the preview block above failed, but only once bindViews has created
            // the binders; every binder reads the same EditableButtonInfo.
            if (keyGroups != null) {
                for (EventIconBinder binder : keyGroups) {
                    binder.updateViews((EditableButtonInfo) this.widgetInfo);
                }

            }
        }
    }

    @Override
    protected WidgetInfo getWidgetInfo() {
        return super.getWidgetInfo();
    }

    @Override
    protected void attachContext(final Context context) {
        step = GridSelectorWizard.SLOT_ID_5;
        // bindViews must run before setupPager, which uses the tabLayout and viewPager found
        // there.
        bindViews(context);

        setupPager(context);
    }

    @Override
    protected void onWidgetBound() {
        // Replaces the page title text once the widget is bound.
        TextView titleText = (TextView) view.findViewById(Res.Mipmap.x0);
        titleText.setText(
                view.getResources().getString(Res.Style.i8));
    }
}
