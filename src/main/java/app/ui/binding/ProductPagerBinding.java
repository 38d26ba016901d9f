/*
 * Binds a layout with a ViewPager2, a TabLayout, a toolbar, an included section bound through
 * SbaIntroBinding, and an app bar that may be absent. The root is stored as a plain View with no
 * cast, so any root type is accepted. bind requires the pager, the included section, the tabs and
 * the toolbar, in that order, and throws naming the first missing one. toolbar_layout is the only
 * optional view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galsario.remote.AppResources;

public final class ProductPagerBinding implements ViewBinding {
    @NonNull
    private final View root;

    @NonNull
    public final ViewPager2 productViewpager;

    @NonNull
    public final SbaIntroBinding sbaIntro;

    @NonNull
    public final TabLayout tabDotsLayout;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Null when the tree has no toolbar_layout, because bind stores the lookup result unchecked.
     * Callers must test it before use.
     */
    @Nullable
    public final AppBarLayout toolbarLayout;

    private ProductPagerBinding(@NonNull View rootView, @NonNull ViewPager2 productViewpager,
            @NonNull SbaIntroBinding sbaIntro, @NonNull TabLayout tabDotsLayout,
            @NonNull Toolbar toolbar, @Nullable AppBarLayout toolbarLayout) {
        this.root = rootView;
        this.productViewpager = productViewpager;
        this.sbaIntro = sbaIntro;
        this.tabDotsLayout = tabDotsLayout;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ProductPagerBinding bind(@NonNull View rootView) {
        // A missing required view leaves the block with its id set for the error below.
        int id;
        missingId: {
            id = AppResources.Id.product_viewpager;
            ViewPager2 productViewpager = ViewBindings.findChildViewById(rootView, id);
            if (productViewpager == null) {
                break missingId;
            }

            id = AppResources.Id.sba_intro;
            // The included root is found by id and then handed to SbaIntroBinding.bind, which runs
            // its own lookups inside that subtree before tab_dots_layout is checked here.
            View sbaIntro = ViewBindings.findChildViewById(rootView, id);
            if (sbaIntro == null) {
                break missingId;
            }
            SbaIntroBinding binding_sbaIntro = SbaIntroBinding.bind(sbaIntro);

            id = AppResources.Id.tab_dots_layout;
            TabLayout tabDotsLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabDotsLayout == null) {
                break missingId;
            }

            id = AppResources.Id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // No null check follows. id is updated but never reaches the error path, and a missing
            // toolbar_layout passes null into the constructor.
            id = AppResources.Id.toolbar_layout;
            AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);

            return new ProductPagerBinding(rootView, productViewpager, binding_sbaIntro,
                    tabDotsLayout, toolbar, toolbarLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ProductPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProductPagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false makes the inflater return the layout root itself, which is what
        // bind stores as root.
        View root = inflater.inflate(AppResources.Layout2.product_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
