/*
 * Gives typed access to the views of the subscription layout, whose root is a NestedScrollView.
 * The inflate overloads build the tree and pass its root to bind. bind looks up twenty required
 * children by id in a fixed order, plus one optional child, aapMonthlyPriceEmpty, that may be
 * absent. A missing required child stops bind with a NullPointerException naming its resource;
 * otherwise all twenty-one references go to the private constructor and are kept in public final
 * fields. Only aapMonthlyPriceEmpty can be null, so callers must check it before use.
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

/**
 * getRoot returns NestedScrollView, the type that bind casts its root to.
 */
public final class SubscriptionBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextView aapDescriptionView;

    @NonNull
    public final AppCompatImageView aapIcon;

    @NonNull
    public final TextView aapLearnMore;

    @NonNull
    public final LinearLayout aapMonthly;

    @NonNull
    public final TextView aapMonthlyPrice;

    /**
     * The one nullable field. bind stores whatever the lookup returns, so this is null when the
     * layout in use has no view with this id.
     */
    @Nullable
    public final TextView aapMonthlyPriceEmpty;

    @NonNull
    public final TextView aapSubTitle;

    @NonNull
    public final TextView aapTitle;

    @NonNull
    public final LinearLayout aapYearly;

    @NonNull
    public final TextView aapYearlyPrice;

    @NonNull
    public final TextView aapYearlyPricePerMonth;

    @NonNull
    public final Button doSubscribe;

    @NonNull
    public final TextView expiredDate;

    @NonNull
    public final TextView expiredHintView;

    @NonNull
    public final TextView googlePlaySub;

    @NonNull
    public final LinearLayout iapProductLayout;

    @NonNull
    public final TextView priceIncreaseAlert;

    /**
     * Typed as AppCompatImageView like aapIcon. The layout's view must be of that type, or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final AppCompatImageView subscribedImage;

    @NonNull
    public final LinearLayout subscribedInfoLayout;

    @NonNull
    public final TextView subscribedStatus;

    @NonNull
    public final TextView upsellTopBanner;

    /**
     * Private. bind calls it only after the twenty required lookups succeed, so only
     * aapMonthlyPriceEmpty may arrive null.
     */
    private SubscriptionBinding(@NonNull NestedScrollView rootView,
            @NonNull TextView aapDescriptionView, @NonNull AppCompatImageView aapIcon,
            @NonNull TextView aapLearnMore, @NonNull LinearLayout aapMonthly,
            @NonNull TextView aapMonthlyPrice, @Nullable TextView aapMonthlyPriceEmpty,
            @NonNull TextView aapSubTitle, @NonNull TextView aapTitle,
            @NonNull LinearLayout aapYearly, @NonNull TextView aapYearlyPrice,
            @NonNull TextView aapYearlyPricePerMonth, @NonNull Button doSubscribe,
            @NonNull TextView expiredDate, @NonNull TextView expiredHintView,
            @NonNull TextView googlePlaySub, @NonNull LinearLayout iapProductLayout,
            @NonNull TextView priceIncreaseAlert, @NonNull AppCompatImageView subscribedImage,
            @NonNull LinearLayout subscribedInfoLayout, @NonNull TextView subscribedStatus,
            @NonNull TextView upsellTopBanner) {
        this.rootView = rootView;
        this.aapDescriptionView = aapDescriptionView;
        this.aapIcon = aapIcon;
        this.aapLearnMore = aapLearnMore;
        this.aapMonthly = aapMonthly;
        this.aapMonthlyPrice = aapMonthlyPrice;
        // Stored without a check, so it keeps null when the optional view was not found.
        this.aapMonthlyPriceEmpty = aapMonthlyPriceEmpty;
        this.aapSubTitle = aapSubTitle;
        this.aapTitle = aapTitle;
        this.aapYearly = aapYearly;
        this.aapYearlyPrice = aapYearlyPrice;
        this.aapYearlyPricePerMonth = aapYearlyPricePerMonth;
        this.doSubscribe = doSubscribe;
        this.expiredDate = expiredDate;
        this.expiredHintView = expiredHintView;
        this.googlePlaySub = googlePlaySub;
        this.iapProductLayout = iapProductLayout;
        this.priceIncreaseAlert = priceIncreaseAlert;
        this.subscribedImage = subscribedImage;
        this.subscribedInfoLayout = subscribedInfoLayout;
        this.subscribedStatus = subscribedStatus;
        this.upsellTopBanner = upsellTopBanner;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach, so the caller places the returned root.
     */
    @NonNull
    public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params. Passing false keeps the returned view as the
        // layout root that bind expects.
        View root = inflater.inflate(AppResources.Layout.subscription, parent, false);
        // parent must be non-null here, since attaching calls addView on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the NestedScrollView root of this layout. The lookups search below it, and
     * any other root type makes the cast at construction throw ClassCastException.
     */
    @NonNull
    public static SubscriptionBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // For required views, id is set before the lookup, so a break leaves it on the missing
        // one. Example: with the first five views present and aapSubTitle absent, the block exits
        // with id equal to AppResources.Id.aapSubTitle.
        missingId: {
            id = AppResources.Id.aapDescriptionView;
            TextView aapDescriptionView = ViewBindings.findChildViewById(rootView, id);
            if (aapDescriptionView == null) {
                break missingId;
            }

            id = AppResources.Id.aapIcon;
            AppCompatImageView aapIcon = ViewBindings.findChildViewById(rootView, id);
            if (aapIcon == null) {
                break missingId;
            }

            id = AppResources.Id.aapLearnMore;
            TextView aapLearnMore = ViewBindings.findChildViewById(rootView, id);
            if (aapLearnMore == null) {
                break missingId;
            }

            id = AppResources.Id.aapMonthly;
            LinearLayout aapMonthly = ViewBindings.findChildViewById(rootView, id);
            if (aapMonthly == null) {
                break missingId;
            }

            id = AppResources.Id.aapMonthlyPrice;
            TextView aapMonthlyPrice = ViewBindings.findChildViewById(rootView, id);
            if (aapMonthlyPrice == null) {
                break missingId;
            }

            // Optional lookup: id is not updated, and a null result does not break. So an absent
            // aapMonthlyPriceEmpty neither stops binding nor can ever appear in the exception
            // message.
            TextView aapMonthlyPriceEmpty = ViewBindings.findChildViewById(rootView, AppResources.Id.aapMonthlyPriceEmpty);
            // id still holds AppResources.Id.aapMonthlyPrice after the optional lookup. It is
            // reset here so that a break below names aapSubTitle rather than the previous view.
            id = AppResources.Id.aapSubTitle;
            TextView aapSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (aapSubTitle == null) {
                break missingId;
            }

            id = AppResources.Id.aapTitle;
            TextView aapTitle = ViewBindings.findChildViewById(rootView, id);
            if (aapTitle == null) {
                break missingId;
            }

            id = AppResources.Id.aapYearly;
            LinearLayout aapYearly = ViewBindings.findChildViewById(rootView, id);
            if (aapYearly == null) {
                break missingId;
            }

            id = AppResources.Id.aapYearlyPrice;
            TextView aapYearlyPrice = ViewBindings.findChildViewById(rootView, id);
            if (aapYearlyPrice == null) {
                break missingId;
            }

            id = AppResources.Id.aapYearlyPricePerMonth;
            TextView aapYearlyPricePerMonth = ViewBindings.findChildViewById(rootView, id);
            if (aapYearlyPricePerMonth == null) {
                break missingId;
            }

            id = AppResources.Id.doSubscribe;
            // Typed as Button, so any Button subclass in the layout satisfies the assignment.
            Button doSubscribe = ViewBindings.findChildViewById(rootView, id);
            if (doSubscribe == null) {
                break missingId;
            }

            id = AppResources.Id.expiredDate;
            TextView expiredDate = ViewBindings.findChildViewById(rootView, id);
            if (expiredDate == null) {
                break missingId;
            }

            id = AppResources.Id.expiredHintView;
            TextView expiredHintView = ViewBindings.findChildViewById(rootView, id);
            if (expiredHintView == null) {
                break missingId;
            }

            id = AppResources.Id.googlePlaySub;
            TextView googlePlaySub = ViewBindings.findChildViewById(rootView, id);
            if (googlePlaySub == null) {
                break missingId;
            }

            id = AppResources.Id.iapProductLayout;
            LinearLayout iapProductLayout = ViewBindings.findChildViewById(rootView, id);
            if (iapProductLayout == null) {
                break missingId;
            }

            id = AppResources.Id.priceIncreaseAlert;
            TextView priceIncreaseAlert = ViewBindings.findChildViewById(rootView, id);
            if (priceIncreaseAlert == null) {
                break missingId;
            }

            id = AppResources.Id.subscribedImage;
            AppCompatImageView subscribedImage = ViewBindings.findChildViewById(rootView, id);
            if (subscribedImage == null) {
                break missingId;
            }

            id = AppResources.Id.subscribedInfoLayout;
            LinearLayout subscribedInfoLayout = ViewBindings.findChildViewById(rootView, id);
            if (subscribedInfoLayout == null) {
                break missingId;
            }

            id = AppResources.Id.subscribedStatus;
            TextView subscribedStatus = ViewBindings.findChildViewById(rootView, id);
            if (subscribedStatus == null) {
                break missingId;
            }

            id = AppResources.Id.upsellTopBanner;
            TextView upsellTopBanner = ViewBindings.findChildViewById(rootView, id);
            if (upsellTopBanner == null) {
                break missingId;
            }

            // Reached only when every required lookup returned non-null. The argument order must
            // follow the constructor, because many parameters share the TextView or LinearLayout
            // types.
            return new SubscriptionBinding((NestedScrollView) rootView, aapDescriptionView, aapIcon,
                    aapLearnMore, aapMonthly, aapMonthlyPrice, aapMonthlyPriceEmpty, aapSubTitle,
                    aapTitle, aapYearly, aapYearlyPrice, aapYearlyPricePerMonth, doSubscribe,
                    expiredDate, expiredHintView, googlePlaySub, iapProductLayout,
                    priceIncreaseAlert, subscribedImage, subscribedInfoLayout, subscribedStatus,
                    upsellTopBanner);
        }
        // getResourceName gives a package:type/entry name, so a missing doSubscribe produces a
        // message ending in id/doSubscribe.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
