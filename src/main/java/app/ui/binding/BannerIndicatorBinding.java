/*
 * Gives typed access to a banner layout that pairs a ViewPager2 with a page indicator widget, both
 * found under a ConstraintLayout root. The short inflate overload calls the long one, which
 * inflates the layout detached, optionally adds it to a parent, and hands the root to bind. bind
 * either returns a fully populated binding or throws, so a returned instance never holds a null
 * child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.galsario.remote.AppResources;
import com.galsario.remote.widget.ViewPager2Indicator;

public final class BannerIndicatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bannerLayout;

  @NonNull
  public final ViewPager2Indicator pageIndicator;

  @NonNull
  public final ViewPager2 viewPager;

  private BannerIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bannerLayout, @NonNull ViewPager2Indicator pageIndicator,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bannerLayout = bannerLayout;
    this.pageIndicator = pageIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view by hand keeps the returned view equal to the layout
    // root whether or not it is attached.
    View root = inflater.inflate(AppResources.Layout.banner_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerIndicatorBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // The only ways out of this labeled block are the return at its end or a break, and every
    // break lands on the throw below.
    missingId: {
      // The root must be a ConstraintLayout. Any other root type fails here with a
      // ClassCastException before any child is checked.
      ConstraintLayout bannerLayout = (ConstraintLayout) rootView;

      id = AppResources.Id.indicator;
      ViewPager2Indicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      // The pager is checked after the indicator, so if both are absent only the indicator's id is
      // reported.
      id = AppResources.Id.vp;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new BannerIndicatorBinding((ConstraintLayout) rootView, bannerLayout, pageIndicator,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
