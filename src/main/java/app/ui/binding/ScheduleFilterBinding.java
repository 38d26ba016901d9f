/*
 * Binds the schedule_filter layout: a LinearLayout root holding a GroupFilterRecyclerView, an
 * inner LinearLayout and a RadioButton. inflate creates the tree, then bind resolves the three
 * children by id in that order. bind throws a NullPointerException naming the first missing one
 * before anything is constructed. A returned binding therefore has every field set, and getRoot
 * gives the outer LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;
import com.galsario.remote.widget.GroupFilterRecyclerView;

public final class ScheduleFilterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as GroupFilterRecyclerView, so the view with id recycler_view must be that class or
     * the cast in bind fails.
     */
    @NonNull
    public final GroupFilterRecyclerView recyclerView;

    @NonNull
    public final LinearLayout scheduleFilterLayout;

    /**
     * Found under the id schedule_filter_rb; the constructor stores it under this name.
     */
    @NonNull
    public final RadioButton scheduleFilterRadio;

    private ScheduleFilterBinding(@NonNull final LinearLayout rootView,
                                  @NonNull final GroupFilterRecyclerView recyclerView, @NonNull final LinearLayout scheduleFilterLayout,
                                  @NonNull final RadioButton scheduleFilterRb) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.scheduleFilterLayout = scheduleFilterLayout;
        this.scheduleFilterRadio = scheduleFilterRb;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScheduleFilterBinding inflate(@NonNull final LayoutInflater inflater) {
        // Shortcut for a detached inflate with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScheduleFilterBinding inflate(@NonNull final LayoutInflater inflater,
                                                @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false keeps inflate returning the layout root. The attachToParent flag is
        // honoured by the addView step, which then needs a non-null parent.
        final View root = inflater.inflate(AppResources.Layout2.schedule_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScheduleFilterBinding bind(@NonNull final View rootView) {
        // A view of the wrong class under this id throws ClassCastException here, which the null
        // check below does not catch.
        final GroupFilterRecyclerView recyclerView =
                (GroupFilterRecyclerView) ViewBindings.findChildViewById(rootView, AppResources.Id.recycler_view);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.recycler_view)));
        }
        final LinearLayout scheduleFilterLayout =
                (LinearLayout) ViewBindings.findChildViewById(rootView, AppResources.Id.schedule_filter_layout);
        if (scheduleFilterLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.schedule_filter_layout)));
        }
        final RadioButton scheduleFilterRb = ViewBindings.findChildViewById(rootView, AppResources.Id.schedule_filter_rb);
        if (scheduleFilterRb == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.schedule_filter_rb)));
        }
        // The root must itself be a LinearLayout, separate from scheduleFilterLayout, which is
        // found inside it.
        return new ScheduleFilterBinding((LinearLayout) rootView, recyclerView, scheduleFilterLayout,
                scheduleFilterRb);
    }
}
