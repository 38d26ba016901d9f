/*
 * Gives typed access to the views of the computer pager layout, among them an app bar with a
 * collapsing toolbar, a TabLayout with a ViewPager2, a swipe-to-refresh container, a text input
 * and several buttons. inflate creates the tree from the layout resource and passes its root to
 * bind. bind finds all seventeen required children by id in a fixed order and only then builds the
 * binding. detailTabs and detailPager are second names for tabLayout and viewPager, not extra
 * views. Any missing child ends binding with a NullPointerException that names the resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galsario.remote.AppResources;

public final class ComputerPagerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageButton moreButton;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;

    @NonNull
    public final TextView sessionName;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final LinearLayout actionLayout;

    @NonNull
    public final ConstraintLayout headLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ImageView sessionIcon;

    @NonNull
    public final LinearLayout sendLayout;

    @NonNull
    public final EditText logEditText;

    @NonNull
    public final LinearLayoutCompat containerLayout;

    @NonNull
    public final SwipeRefreshLayout swipeContainer;

    @NonNull
    public final ImageButton renameButton;

    @NonNull
    public final Button sendButton;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final TabLayout detailTabs;

    @NonNull
    public final ViewPager2 viewPager;

    @NonNull
    public final ViewPager2 detailPager;

    /**
     * Parameters carry the layout id names and are stored under other field names: add becomes
     * moreButton, computerName sessionName, fabComment actionButton, fabCommentLayout
     * actionLayout, headToolbar toolbar, iconComputer sessionIcon, input sendLayout, inputTr
     * logEditText, llContainer containerLayout, refreshLayout swipeContainer and renameComputer
     * renameButton.
     */
    private ComputerPagerBinding(@NonNull LinearLayout rootView,
                                    @NonNull ImageButton add,
                                    @NonNull AppBarLayout appBarLayout,
                                    @NonNull CollapsingToolbarLayout collapseToolbar,
                                    @NonNull TextView computerName,
                                    @NonNull Button fabComment,
                                    @NonNull LinearLayout fabCommentLayout,
                                    @NonNull ConstraintLayout headLayout,
                                    @NonNull Toolbar headToolbar,
                                    @NonNull ImageView iconComputer,
                                    @NonNull LinearLayout input,
                                    @NonNull EditText inputTr,
                                    @NonNull LinearLayoutCompat llContainer,
                                    @NonNull SwipeRefreshLayout refreshLayout,
                                    @NonNull ImageButton renameComputer,
                                    @NonNull Button send,
                                    @NonNull TabLayout tabLayout,
                                    @NonNull ViewPager2 viewPage)
    {
        this.root = rootView;
        this.moreButton = add;
        this.appBar = appBarLayout;
        this.collapsingToolbar = collapseToolbar;
        this.sessionName = computerName;
        this.actionButton = fabComment;
        this.actionLayout = fabCommentLayout;
        this.headLayout = headLayout;
        this.toolbar = headToolbar;
        this.sessionIcon = iconComputer;
        this.sendLayout = input;
        this.logEditText = inputTr;
        this.containerLayout = llContainer;
        this.swipeContainer = refreshLayout;
        this.renameButton = renameComputer;
        this.sendButton = send;
        this.tabLayout = tabLayout;
        // detailTabs references the same TabLayout as tabLayout, so tabs or listeners added
        // through one name are seen through the other.
        this.detailTabs = this.tabLayout;
        this.viewPager = viewPage;
        // detailPager is likewise the same ViewPager2 as viewPager; setting an adapter or page
        // through either name acts on the one pager.
        this.detailPager = this.viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout that bind received and cast; all bound fields are descendants
        // of it.
        return root;
    }

    @NonNull
    public static ComputerPagerBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is not attached and gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ComputerPagerBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent,
                                          boolean attachToParent)
    {
        // attachToRoot is kept false so the inflater returns the layout's own root for bind; the
        // parent only supplies layout params, and attaching happens below.
        View root = inflater.inflate(AppResources.Layout2.computerPager, parent, false);
        // When attachToParent is true the parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ComputerPagerBinding bind(@NonNull View rootView) {
        // id lives outside the labeled block so that after a break it still holds the id whose
        // lookup failed.
        int id;
        missingId: {
            // Each step sets id before searching, so with add found and appBarLayout missing, the
            // thrown message names the appBarLayout resource and no later view is checked.
            id = AppResources.Id.add;
            // findChildViewById looks through the descendants of rootView, not at the root itself.
            ImageButton addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            id = AppResources.Id.appBarLayout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = AppResources.Id.collapseToolbar;
            CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
            if (collapsingToolbar == null) {
                break missingId;
            }

            id = AppResources.Id.computerName;
            TextView computerName = ViewBindings.findChildViewById(rootView, id);
            if (computerName == null) {
                break missingId;
            }

            id = AppResources.Id.fabComment;
            Button fabComment = ViewBindings.findChildViewById(rootView, id);
            if (fabComment == null) {
                break missingId;
            }

            id = AppResources.Id.fabCommentLayout;
            LinearLayout fabCommentLayout = ViewBindings.findChildViewById(rootView, id);
            if (fabCommentLayout == null) {
                break missingId;
            }

            id = AppResources.Id.headLayout;
            ConstraintLayout headLayout = ViewBindings.findChildViewById(rootView, id);
            if (headLayout == null) {
                break missingId;
            }

            id = AppResources.Id.headToolbar;
            Toolbar headToolbar = ViewBindings.findChildViewById(rootView, id);
            if (headToolbar == null) {
                break missingId;
            }

            id = AppResources.Id.iconComputer;
            ImageView iconComputer = ViewBindings.findChildViewById(rootView, id);
            if (iconComputer == null) {
                break missingId;
            }

            id = AppResources.Id.input;
            LinearLayout input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            id = AppResources.Id.inputTr;
            EditText inputTr = ViewBindings.findChildViewById(rootView, id);
            if (inputTr == null) {
                break missingId;
            }

            id = AppResources.Id.llContainer;
            LinearLayoutCompat llContainer = ViewBindings.findChildViewById(rootView, id);
            if (llContainer == null) {
                break missingId;
            }

            id = AppResources.Id.refreshLayout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = AppResources.Id.renameComputer;
            ImageButton renameComputer = ViewBindings.findChildViewById(rootView, id);
            if (renameComputer == null) {
                break missingId;
            }

            id = AppResources.Id.send;
            Button send = ViewBindings.findChildViewById(rootView, id);
            if (send == null) {
                break missingId;
            }

            id = AppResources.Id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = AppResources.Id.viewPage;
            ViewPager2 viewPage = ViewBindings.findChildViewById(rootView, id);
            if (viewPage == null) {
                break missingId;
            }

            // Runs only after all seventeen lookups returned views; the cast needs the layout root
            // to be a LinearLayout and throws ClassCastException otherwise, so changing the root
            // view type means changing this class too.
            return new ComputerPagerBinding((LinearLayout) rootView, addButton, appBarLayout,
                    collapsingToolbar, computerName, fabComment, fabCommentLayout, headLayout,
                    headToolbar, iconComputer, input, inputTr, llContainer, refreshLayout,
                    renameComputer, send, tabLayout, viewPage);
        }
        // The resource name, in package:type/entry form, makes the failure point to the missing
        // view instead of a raw integer id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
