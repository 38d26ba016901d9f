/*
 * Holds typed references to a layout whose NestedScrollView root contains a subscribe button,
 * expiry date and hint texts, a set of texts, an icon and prices with ids starting with pp, and a
 * group of views with ids starting with subscribed. bind resolves fourteen child ids one after
 * another and returns only when every one is present. Each public field is therefore non-null on a
 * returned instance. The inflate overloads inflate the layout and hand its root to bind, so all
 * entry points go through the same checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class SubscriptionBinding2 implements ViewBinding {
    /**
     * Scroll container at the top of the tree; getRoot returns it typed as NestedScrollView so
     * callers need no cast.
     */
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final Button doSubscribe;

    @NonNull
    public final TextView expiredDate;

    @NonNull
    public final TextView expiredHintView;

    @NonNull
    public final TextView googlePlaySub;

    /**
     * bind checks only that this LinearLayout exists, not which children it holds.
     */
    @NonNull
    public final LinearLayout iapProductLayout;

    @NonNull
    public final TextView ppDescriptionView;

    @NonNull
    public final AppCompatImageView ppIcon;

    @NonNull
    public final TextView ppLearnMore;

    @NonNull
    public final TextView ppTitle;

    @NonNull
    public final TextView ppYearlyPrice;

    @NonNull
    public final TextView ppYearlyPricePerMonth;

    @NonNull
    public final AppCompatImageView subscribedImage;

    @NonNull
    public final LinearLayout subscribedInfoLayout;

    @NonNull
    public final TextView subscribedStatus;

    /**
     * Fourteen views and the root are passed by position, and several share a type: nine
     * TextViews, two AppCompatImageViews and two LinearLayouts. Swapping two arguments of the same
     * type would still compile but assign the wrong views to fields.
     */
    private SubscriptionBinding2(@NonNull NestedScrollView rootView, @NonNull Button doSubscribe,
            @NonNull TextView expiredDate, @NonNull TextView expiredHintView,
            @NonNull TextView googlePlaySub, @NonNull LinearLayout iapProductLayout,
            @NonNull TextView ppDescriptionView, @NonNull AppCompatImageView ppIcon,
            @NonNull TextView ppLearnMore, @NonNull TextView ppTitle,
            @NonNull TextView ppYearlyPrice, @NonNull TextView ppYearlyPricePerMonth,
            @NonNull AppCompatImageView subscribedImage,
            @NonNull LinearLayout subscribedInfoLayout, @NonNull TextView subscribedStatus) {
        this.root = rootView;
        this.doSubscribe = doSubscribe;
        this.expiredDate = expiredDate;
        this.expiredHintView = expiredHintView;
        this.googlePlaySub = googlePlaySub;
        this.iapProductLayout = iapProductLayout;
        this.ppDescriptionView = ppDescriptionView;
        this.ppIcon = ppIcon;
        this.ppLearnMore = ppLearnMore;
        this.ppTitle = ppTitle;
        this.ppYearlyPrice = ppYearlyPrice;
        this.ppYearlyPricePerMonth = ppYearlyPricePerMonth;
        this.subscribedImage = subscribedImage;
        this.subscribedInfoLayout = subscribedInfoLayout;
        this.subscribedStatus = subscribedStatus;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static SubscriptionBinding2 bind(@NonNull View rootView) {
        // A missing required view leaves the block with its id set for the error below.
        int id;
        missingId: {
            // The first absent id wins. For example, with both expired_date and subscribed_status
            // missing, the block exits at expired_date, and only that name appears in the message.
            id = AppResources.Id.do_subscribe;
            Button doSubscribe = ViewBindings.findChildViewById(rootView, id);
            if (doSubscribe == null) {
                break missingId;
            }

            id = AppResources.Id.expired_date;
            TextView expiredDate = ViewBindings.findChildViewById(rootView, id);
            if (expiredDate == null) {
                break missingId;
            }

            id = AppResources.Id.expired_hint_view;
            TextView expiredHintView = ViewBindings.findChildViewById(rootView, id);
            if (expiredHintView == null) {
                break missingId;
            }

            id = AppResources.Id.google_play_sub;
            TextView googlePlaySub = ViewBindings.findChildViewById(rootView, id);
            if (googlePlaySub == null) {
                break missingId;
            }

            id = AppResources.Id.iap_product_layout;
            LinearLayout iapProductLayout = ViewBindings.findChildViewById(rootView, id);
            if (iapProductLayout == null) {
                break missingId;
            }

            id = AppResources.Id.pp_description_view;
            TextView ppDescriptionView = ViewBindings.findChildViewById(rootView, id);
            if (ppDescriptionView == null) {
                break missingId;
            }

            id = AppResources.Id.pp_icon;
            AppCompatImageView ppIcon = ViewBindings.findChildViewById(rootView, id);
            if (ppIcon == null) {
                break missingId;
            }

            id = AppResources.Id.pp_learn_more;
            TextView ppLearnMore = ViewBindings.findChildViewById(rootView, id);
            if (ppLearnMore == null) {
                break missingId;
            }

            id = AppResources.Id.pp_title;
            TextView ppTitle = ViewBindings.findChildViewById(rootView, id);
            if (ppTitle == null) {
                break missingId;
            }

            id = AppResources.Id.pp_yearly_price;
            TextView ppYearlyPrice = ViewBindings.findChildViewById(rootView, id);
            if (ppYearlyPrice == null) {
                break missingId;
            }

            // This id is separate from pp_yearly_price. bind does not relate the two texts, and
            // each must exist on its own.
            id = AppResources.Id.pp_yearly_price_per_month;
            TextView ppYearlyPricePerMonth = ViewBindings.findChildViewById(rootView, id);
            if (ppYearlyPricePerMonth == null) {
                break missingId;
            }

            id = AppResources.Id.subscribed_image;
            AppCompatImageView subscribedImage = ViewBindings.findChildViewById(rootView, id);
            if (subscribedImage == null) {
                break missingId;
            }

            id = AppResources.Id.subscribed_info_layout;
            LinearLayout subscribedInfoLayout = ViewBindings.findChildViewById(rootView, id);
            if (subscribedInfoLayout == null) {
                break missingId;
            }

            id = AppResources.Id.subscribed_status;
            TextView subscribedStatus = ViewBindings.findChildViewById(rootView, id);
            if (subscribedStatus == null) {
                break missingId;
            }

            // The NestedScrollView cast happens only after all fourteen lookups succeed. A root of
            // another type surfaces as ClassCastException, not as a missing-view error.
            return new SubscriptionBinding2((NestedScrollView) rootView, doSubscribe, expiredDate,
                    expiredHintView, googlePlaySub, iapProductLayout, ppDescriptionView, ppIcon,
                    ppLearnMore, ppTitle, ppYearlyPrice, ppYearlyPricePerMonth, subscribedImage,
                    subscribedInfoLayout, subscribedStatus);
        }
        // getResourceName throws Resources.NotFoundException for an id the resources do not
        // contain; that exception would then replace the intended message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SubscriptionBinding2 inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not applied against any container, and
        // the view comes back detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SubscriptionBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is fixed to false so the inflater returns the layout root, which bind
        // must receive, rather than the parent. Attaching is done on the next lines instead.
        View root = inflater.inflate(AppResources.Layout2.subscription2, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }
}
