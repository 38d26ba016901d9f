/*
 * Inflates or wraps the toolbar_session layout and exposes nineteen child views as typed fields.
 * These are panels, frames, a scroller, icons, ten action image views and a divider, with a custom
 * size-observing LinearLayout as the root. bind looks up each child by id in a fixed order and
 * stops at the first one that is absent. It then throws a NullPointerException naming it, so the
 * constructor runs only when every lookup succeeded. The contentRoot field and getRoot return the
 * same root instance.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.session.SizeObserverableLinearLayout;

import app.resources4.R;

public final class ToolbarBinding implements ViewBinding {
    /**
     * Typed as the custom layout class, so getRoot returns that type and callers need no cast.
     */
    @NonNull
    private final SizeObserverableLinearLayout root;

    @NonNull
    public final AppCompatImageView actionEight;

    @NonNull
    public final AppCompatImageView actionFive;

    @NonNull
    public final AppCompatImageView actionFour;

    @NonNull
    public final AppCompatImageView actionNine;

    @NonNull
    public final AppCompatImageView actionOne;

    @NonNull
    public final AppCompatImageView actionSeven;

    @NonNull
    public final AppCompatImageView actionSix;

    @NonNull
    public final AppCompatImageView actionTen;

    @NonNull
    public final AppCompatImageView actionThree;

    @NonNull
    public final AppCompatImageView actionTwo;

    @NonNull
    public final FrameLayout badgeFrame;

    @NonNull
    public final LinearLayout centerPanel;

    /**
     * Same instance as root, because bind passes the cast root view into both constructor slots.
     */
    @NonNull
    public final SizeObserverableLinearLayout contentRoot;

    /**
     * Holds the view found under the id toolbar_divider.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final FrameLayout rightFrame;

    @NonNull
    public final ImageView iconFirst;

    @NonNull
    public final ImageView iconSecond;

    @NonNull
    public final LinearLayout leftPanel;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final HorizontalScrollView scroller;

    /**
     * The parameter order differs from the field declaration order. The argument list in bind must
     * keep matching it, since many parameters share a type and a swap would still compile.
     */
    private ToolbarBinding(@NonNull SizeObserverableLinearLayout root,
            @NonNull LinearLayout leftPanel, @NonNull ImageView logo,
            @NonNull LinearLayout centerPanel, @NonNull FrameLayout rightFrame,
            @NonNull HorizontalScrollView scroller, @NonNull ImageView iconFirst,
            @NonNull ImageView iconSecond, @NonNull AppCompatImageView actionOne,
            @NonNull AppCompatImageView actionTwo, @NonNull AppCompatImageView actionThree,
            @NonNull AppCompatImageView actionFour, @NonNull AppCompatImageView actionFive,
            @NonNull AppCompatImageView actionSix, @NonNull AppCompatImageView actionSeven,
            @NonNull AppCompatImageView actionEight, @NonNull SizeObserverableLinearLayout contentRoot,
            @NonNull AppCompatImageView actionNine, @NonNull FrameLayout badgeFrame,
            @NonNull AppCompatImageView actionTen, @NonNull View divider) {
        this.root = root;
        this.leftPanel = leftPanel;
        this.logo = logo;
        this.centerPanel = centerPanel;
        this.rightFrame = rightFrame;
        this.scroller = scroller;
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
        this.actionOne = actionOne;
        this.actionTwo = actionTwo;
        this.actionThree = actionThree;
        this.actionFour = actionFour;
        this.actionFive = actionFive;
        this.actionSix = actionSix;
        this.actionSeven = actionSeven;
        this.actionEight = actionEight;
        this.contentRoot = contentRoot;
        this.actionNine = actionNine;
        this.badgeFrame = badgeFrame;
        this.actionTen = actionTen;
        this.divider = divider;
    }

    @Override
    @NonNull
    public SizeObserverableLinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is not asked to attach, so the toolbar root is returned. Attaching is done
        // by addView afterwards, which needs a non-null parent.
        View root = inflater.inflate(R.layout.toolbar_session, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        int id;

        // Each lookup keeps its id so that a missing view can be named in the exception.
        missingId: {
            // Lookups run in this order through to toolbar_divider. If several views are absent,
            // the exception names the earliest one, for example left_panel over logo.
            id = R.id.left_panel;
            LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.center_panel;
            LinearLayout centerPanel = ViewBindings.findChildViewById(rootView, id);
            if (centerPanel == null) {
                break missingId;
            }

            id = R.id.right_frame;
            FrameLayout rightFrame = ViewBindings.findChildViewById(rootView, id);
            if (rightFrame == null) {
                break missingId;
            }

            id = R.id.scroller;
            HorizontalScrollView scroller = ViewBindings.findChildViewById(rootView, id);
            if (scroller == null) {
                break missingId;
            }

            id = R.id.icon_first;
            ImageView iconFirst = ViewBindings.findChildViewById(rootView, id);
            if (iconFirst == null) {
                break missingId;
            }

            id = R.id.icon_second;
            ImageView iconSecond = ViewBindings.findChildViewById(rootView, id);
            if (iconSecond == null) {
                break missingId;
            }

            // The ten action views are looked up consecutively from one to eight, then nine and
            // ten after the root cast. A layout missing action_three and action_ten reports only
            // action_three.
            id = R.id.action_one;
            AppCompatImageView actionOne = ViewBindings.findChildViewById(rootView, id);
            if (actionOne == null) {
                break missingId;
            }

            id = R.id.action_two;
            AppCompatImageView actionTwo = ViewBindings.findChildViewById(rootView, id);
            if (actionTwo == null) {
                break missingId;
            }

            id = R.id.action_three;
            AppCompatImageView actionThree = ViewBindings.findChildViewById(rootView, id);
            if (actionThree == null) {
                break missingId;
            }

            id = R.id.action_four;
            AppCompatImageView actionFour = ViewBindings.findChildViewById(rootView, id);
            if (actionFour == null) {
                break missingId;
            }

            id = R.id.action_five;
            AppCompatImageView actionFive = ViewBindings.findChildViewById(rootView, id);
            if (actionFive == null) {
                break missingId;
            }

            id = R.id.action_six;
            AppCompatImageView actionSix = ViewBindings.findChildViewById(rootView, id);
            if (actionSix == null) {
                break missingId;
            }

            id = R.id.action_seven;
            AppCompatImageView actionSeven = ViewBindings.findChildViewById(rootView, id);
            if (actionSeven == null) {
                break missingId;
            }

            id = R.id.action_eight;
            AppCompatImageView actionEight = ViewBindings.findChildViewById(rootView, id);
            if (actionEight == null) {
                break missingId;
            }

            // Placed between the eighth and ninth action lookups. A root of the wrong type is
            // therefore only detected after fifteen lookups succeed, and it fails with a
            // ClassCastException instead of the missing-view message.
            SizeObserverableLinearLayout contentRoot = (SizeObserverableLinearLayout) rootView;

            id = R.id.action_nine;
            AppCompatImageView actionNine = ViewBindings.findChildViewById(rootView, id);
            if (actionNine == null) {
                break missingId;
            }

            id = R.id.badge_frame;
            FrameLayout badgeFrame = ViewBindings.findChildViewById(rootView, id);
            if (badgeFrame == null) {
                break missingId;
            }

            id = R.id.action_ten;
            AppCompatImageView actionTen = ViewBindings.findChildViewById(rootView, id);
            if (actionTen == null) {
                break missingId;
            }

            id = R.id.toolbar_divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // contentRoot fills both the root and the contentRoot parameters, so both fields hold
            // the same view.
            return new ToolbarBinding(contentRoot, leftPanel, logo, centerPanel, rightFrame, scroller, iconFirst, iconSecond, actionOne, actionTwo, actionThree, actionFour, actionFive, actionSix, actionSeven, actionEight, contentRoot, actionNine, badgeFrame, actionTen, divider);
        }

        // id still holds the lookup that broke out, so the message names exactly one missing view
        // even when more are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
