/*
 * Binds a ConstraintLayout-rooted layout holding a title, two description texts, a FrameLayout, a
 * learn-more text, an image view and an optional name text. It can be used on its own through
 * inflate, and ProductPagerBinding.bind also calls bind on an included subtree. Six lookups are
 * required and checked in order; stb_name may be missing, which leaves its field null. Three
 * fields are renamed from their ids: description is desc1, descriptionSub is desc2 and
 * compareButton is go_prod_compare.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class SbaIntroBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView descriptionSub;

    @NonNull
    public final FrameLayout compareButton;

    @NonNull
    public final TextView learnMore;

    @NonNull
    public final AppCompatImageView stbIcon;

    /**
     * Nullable because bind passes its lookup result through without a check, so callers must test
     * for null.
     */
    @Nullable
    public final TextView stbName;

    @NonNull
    public final TextView title;

    /**
     * The parameters keep the id-style names and the fields use the renamed ones. The assignments
     * below are the only place the two are matched up.
     */
    private SbaIntroBinding(@NonNull ConstraintLayout rootView, @NonNull TextView desc1,
            @NonNull TextView desc2, @NonNull FrameLayout goProdCompare,
            @NonNull TextView learnMore, @NonNull AppCompatImageView stbIcon,
            @Nullable TextView stbName, @NonNull TextView title) {
        this.root = rootView;
        this.description = desc1;
        this.descriptionSub = desc2;
        this.compareButton = goProdCompare;
        this.learnMore = learnMore;
        this.stbIcon = stbIcon;
        this.stbName = stbName;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static SbaIntroBinding bind(@NonNull View rootView) {
        // A missing required view leaves the block with its id set for the error below.
        int id;
        missingId: {
            id = AppResources.Id.desc1;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = AppResources.Id.desc2;
            TextView descriptionSub = ViewBindings.findChildViewById(rootView, id);
            if (descriptionSub == null) {
                break missingId;
            }

            id = AppResources.Id.go_prod_compare;
            FrameLayout goProdCompare = ViewBindings.findChildViewById(rootView, id);
            if (goProdCompare == null) {
                break missingId;
            }

            id = AppResources.Id.learn_more;
            TextView learnMore = ViewBindings.findChildViewById(rootView, id);
            if (learnMore == null) {
                break missingId;
            }

            id = AppResources.Id.stb_icon;
            AppCompatImageView stbIcon = ViewBindings.findChildViewById(rootView, id);
            if (stbIcon == null) {
                break missingId;
            }

            // id is overwritten without a null check, so stb_name can never be the reported id. If
            // title is missing next, the error names title.
            id = AppResources.Id.stb_name;
            TextView stbName = ViewBindings.findChildViewById(rootView, id);

            id = AppResources.Id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The ConstraintLayout cast runs after every required lookup passes. A root of another
            // type gives ClassCastException instead of the missing-view error.
            return new SbaIntroBinding((ConstraintLayout) rootView, description, descriptionSub,
                    goProdCompare, learnMore, stbIcon, stbName, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SbaIntroBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SbaIntroBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflated root as the return value so bind receives the layout root
        // rather than the parent.
        View root = inflater.inflate(AppResources.Layout2.sba_intro, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
