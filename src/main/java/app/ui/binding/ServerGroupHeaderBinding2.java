/*
 * Binds the server_group_header2 layout, a ConstraintLayout header with nine children: five
 * TextViews, two ImageButtons, a CheckBox and an ImageView. inflate builds the tree and calls
 * bind, which looks each child up by id in a fixed order. bind either returns a binding holding
 * every reference or throws, naming the first one missing. The header layout field is the root
 * itself, not a separate child, and every field is final and set once by the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ServerGroupHeaderBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView availableNum;

    @NonNull
    public final TextView coonPool;

    @NonNull
    public final ImageButton editGroup;

    @NonNull
    public final CheckBox groupSelectAll;

    @NonNull
    public final ImageView headerActionMore;

    /**
     * Refers to the same object as rootView; bind takes it from the root by casting rather than by
     * an id lookup.
     */
    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final ImageButton refresh;

    @NonNull
    public final TextView serverItemsAmount;

    @NonNull
    public final TextView subTitle;

    private ServerGroupHeaderBinding2(@NonNull ConstraintLayout rootView, @NonNull TextView availableNum,
                                      @NonNull TextView coonPool, @NonNull ImageButton editGroup,
                                      @NonNull CheckBox groupSelectAll, @NonNull ImageView headerActionMore,
                                      @NonNull ConstraintLayout headerLayout, @NonNull TextView headerTitle,
                                      @NonNull ImageButton refresh, @NonNull TextView serverItemsAmount,
                                      @NonNull TextView subTitle) {
        this.rootView = rootView;
        this.availableNum = availableNum;
        this.coonPool = coonPool;
        this.editGroup = editGroup;
        this.groupSelectAll = groupSelectAll;
        this.headerActionMore = headerActionMore;
        this.headerLayout = headerLayout;
        this.headerTitle = headerTitle;
        this.refresh = refresh;
        this.serverItemsAmount = serverItemsAmount;
        this.subTitle = subTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ServerGroupHeaderBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ServerGroupHeaderBinding2 inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params for the root while attachment is done separately through
        // addView. So attachToParent true needs a non-null parent, or addView throws.
        View root = inflater.inflate(AppResources.Layout2.server_group_header2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ServerGroupHeaderBinding2 bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, and a break leaves it on the first view that
        // came back null. If header_title and sub_title are both absent, the message names
        // header_title, and sub_title is never searched.
        int id;
        missingId:
        {
            id = AppResources.Id.available_num;
            TextView availableNum = ViewBindings.findChildViewById(rootView, id);
            if (availableNum == null) {
                break missingId;
            }

            id = AppResources.Id.coon_pool;
            TextView coonPool = ViewBindings.findChildViewById(rootView, id);
            if (coonPool == null) {
                break missingId;
            }

            id = AppResources.Id.edit_group;
            ImageButton editGroup = ViewBindings.findChildViewById(rootView, id);
            if (editGroup == null) {
                break missingId;
            }

            id = AppResources.Id.group_select_all;
            CheckBox groupSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (groupSelectAll == null) {
                break missingId;
            }

            id = AppResources.Id.header_action_more;
            ImageView headerActionMore = ViewBindings.findChildViewById(rootView, id);
            if (headerActionMore == null) {
                break missingId;
            }

            // The cast sits between the lookups. When the first five children exist but the root
            // is not a ConstraintLayout, a ClassCastException is thrown before header_title,
            // refresh, server_items_amount and sub_title are checked. A missing later child is
            // then never reported by name.
            ConstraintLayout headerLayout = (ConstraintLayout) rootView;

            id = AppResources.Id.header_title;
            TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) {
                break missingId;
            }

            id = AppResources.Id.refresh;
            ImageButton refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) {
                break missingId;
            }

            id = AppResources.Id.server_items_amount;
            TextView serverItemsAmount = ViewBindings.findChildViewById(rootView, id);
            if (serverItemsAmount == null) {
                break missingId;
            }

            id = AppResources.Id.sub_title;
            TextView subTitle = ViewBindings.findChildViewById(rootView, id);
            if (subTitle == null) {
                break missingId;
            }

            // rootView and headerLayout are passed as the same object, cast twice to the same
            // type.
            return new ServerGroupHeaderBinding2((ConstraintLayout) rootView, availableNum, coonPool,
                    editGroup, groupSelectAll, headerActionMore, headerLayout, headerTitle, refresh,
                    serverItemsAmount, subTitle);
        }

        // getResourceName maps the integer id left by the failed lookup to its resource name for
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
