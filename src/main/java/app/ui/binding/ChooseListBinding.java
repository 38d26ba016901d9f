/*
 * Holds typed references to the views of the choose-list layout, so callers reach them without
 * repeated lookups. inflate builds the view tree from the layout resource and hands its root to
 * bind. bind finds all fifteen required children by id, wraps the two session item views and the
 * two llAction rows in their own binding classes, and only then calls the private constructor.
 * Several public fields are second names for the same object as another field, so a change made
 * through either name shows through both. A missing view stops binding with a NullPointerException
 * that names the resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ChooseListBinding  implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat root;

    @NonNull
    public final ConstraintLayout actionLayout;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final ScrollView chooseLayout;

    @NonNull
    public final SessionItemBinding2 firstItem;

    @NonNull
    public final View firstItemLine;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final LinearLayout dynamicItemLayout;

    @NonNull
    public final KeyValueProgressBinding action1;

    @NonNull
    public final KeyValueProgressBinding assistant1Layout;

    @NonNull
    public final KeyValueProgressBinding action2;

    @NonNull
    public final KeyValueProgressBinding assistant2Layout;

    @NonNull
    public final SessionItemBinding2 secondItem;

    @NonNull
    public final TextView listName;

    @NonNull
    public final TextView listNameText;

    @NonNull
    public final TextView pageTitle;

    @NonNull
    public final TextView pageTitleText;

    @NonNull
    public final TextView subTitle;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView titleText;

    /**
     * Private so that instances come only from bind, which has already null-checked every
     * argument. Parameters use the layout id names while the fields use other names, e.g.
     * btConfirm is stored as confirmButton, ibBack as backButton and layoutDynamicItem as
     * dynamicItemLayout.
     */
    private ChooseListBinding(@NonNull LinearLayoutCompat rootView,
                              @NonNull ConstraintLayout actionLayout,
                              @NonNull Button btConfirm,
                              @NonNull ScrollView chooseLayout,
                              @NonNull SessionItemBinding2 firstItem,
                              @NonNull View firstItemLine,
                              @NonNull ImageButton ibBack,
                              @NonNull ImageButton ibClose,
                              @NonNull LinearLayout layoutDynamicItem,
                              @NonNull KeyValueProgressBinding llAction1,
                              @NonNull KeyValueProgressBinding llAction2,
                              @NonNull SessionItemBinding2 secondItem,
                              @NonNull TextView tvListName,
                              @NonNull TextView tvPageTitle,
                              @NonNull TextView tvSubTitle,
                              @NonNull TextView tvTitle)
    {
        this.root = rootView;
        this.actionLayout = actionLayout;
        this.confirmButton = btConfirm;
        this.chooseLayout = chooseLayout;
        this.firstItem = firstItem;
        this.firstItemLine = firstItemLine;
        this.backButton = ibBack;
        this.closeButton = ibClose;
        this.dynamicItemLayout = layoutDynamicItem;
        this.action1 = llAction1;
        // assistant1Layout is not a separate view: it holds the same KeyValueProgressBinding as
        // action1, so both names reach the llAction1 row; assistant2Layout and action2 pair up the
        // same way for llAction2.
        this.assistant1Layout = this.action1;
        this.action2 = llAction2;
        this.assistant2Layout = this.action2;
        this.secondItem = secondItem;
        this.listName = tvListName;
        // listNameText, pageTitleText, messageText and titleText likewise repeat listName,
        // pageTitle, subTitle and title; messageText is the tvSubTitle view, not an extra message
        // view.
        this.listNameText = this.listName;
        this.pageTitle = tvPageTitle;
        this.pageTitleText = this.pageTitle;
        this.subTitle = tvSubTitle;
        this.messageText = this.subTitle;
        this.title = tvTitle;
        this.titleText = this.title;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        // Returns the view bind received, already cast to LinearLayoutCompat; every bound field is
        // a descendant of it.
        return root;
    }

    @NonNull
    public static ChooseListBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is neither attached anywhere nor given layout
        // params by a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChooseListBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent,
                                            boolean attachToParent)
    {
        // The parent is passed only so the inflater can build layout params for the root;
        // attachToRoot stays false and attaching is done by hand below, so bind always receives
        // the layout's own root rather than the parent.
        View root = inflater.inflate(AppResources.Layout2.chooseList, parent, false);
        // attachToParent set to true needs a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChooseListBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so that after any break it still holds the id
        // of the lookup that failed, which the error message then names.
        int id;
        missingId: {
            // Lookups run in a fixed order and each sets id before searching; if both actionLayout
            // and btConfirm were missing, only actionLayout would be reported.
            id = AppResources.Id.actionLayout;
            // ViewBindings.findChildViewById searches the descendants of rootView, so a match on
            // the root's own id does not count.
            ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            id = AppResources.Id.btConfirm;
            Button btConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btConfirm == null) {
                break missingId;
            }

            id = AppResources.Id.chooseLayout;
            ScrollView chooseLayout = ViewBindings.findChildViewById(rootView, id);
            if (chooseLayout == null) {
                break missingId;
            }

            id = AppResources.Id.firstItem;
            View firstItemView = ViewBindings.findChildViewById(rootView, id);
            if (firstItemView == null) {
                break missingId;
            }
            // The nested binding is built as soon as its view is found, so it is thrown away if a
            // later lookup fails; any exception from SessionItemBinding2.bind propagates from here
            // instead of the missing-view error below.
            SessionItemBinding2 firstItem = SessionItemBinding2.bind(firstItemView);

            id = AppResources.Id.firstItemLine;
            View firstItemLine = ViewBindings.findChildViewById(rootView, id);
            if (firstItemLine == null) {
                break missingId;
            }

            id = AppResources.Id.ibBack;
            ImageButton ibBack = ViewBindings.findChildViewById(rootView, id);
            if (ibBack == null) {
                break missingId;
            }

            id = AppResources.Id.ibClose;
            ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
            if (ibClose == null) {
                break missingId;
            }

            id = AppResources.Id.layoutDynamicItem;
            LinearLayout layoutDynamicItem = ViewBindings.findChildViewById(rootView, id);
            if (layoutDynamicItem == null) {
                break missingId;
            }

            id = AppResources.Id.llAction1;
            View llAction1View = ViewBindings.findChildViewById(rootView, id);
            if (llAction1View == null) {
                break missingId;
            }
            // The llAction1 view gets its own binding here, which later serves as both action1 and
            // assistant1Layout.
            KeyValueProgressBinding llAction1 = KeyValueProgressBinding.bind(llAction1View);

            id = AppResources.Id.llAction2;
            View llAction2View = ViewBindings.findChildViewById(rootView, id);
            if (llAction2View == null) {
                break missingId;
            }
            KeyValueProgressBinding llAction2 = KeyValueProgressBinding.bind(llAction2View);

            id = AppResources.Id.secondItem;
            View secondItemView = ViewBindings.findChildViewById(rootView, id);
            if (secondItemView == null) {
                break missingId;
            }
            SessionItemBinding2 secondItem = SessionItemBinding2.bind(secondItemView);

            id = AppResources.Id.tvListName;
            TextView tvListName = ViewBindings.findChildViewById(rootView, id);
            if (tvListName == null) {
                break missingId;
            }

            id = AppResources.Id.tvPageTitle;
            TextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPageTitle == null) {
                break missingId;
            }

            id = AppResources.Id.tvSubTitle;
            TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTitle == null) {
                break missingId;
            }

            id = AppResources.Id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only after all fifteen lookups returned views; the cast requires the layout
            // root to be a LinearLayoutCompat and throws ClassCastException otherwise, not the
            // missing-view error.
            return new ChooseListBinding((LinearLayoutCompat) rootView, actionLayout, btConfirm,
                    chooseLayout, firstItem, firstItemLine, ibBack, ibClose, layoutDynamicItem,
                    llAction1, llAction2, secondItem, tvListName, tvPageTitle, tvSubTitle, tvTitle);
        }
        // getResourceName turns the failing id into its package:type/entry name so the message
        // says which view is absent rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
