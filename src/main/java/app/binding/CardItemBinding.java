/*
 * Binds the card_item layout, a MaterialCardView holding thirteen required views: six ImageViews,
 * a check box, a search view, two texts and three layout containers. inflate and inflateAndAttach
 * create the tree and defer to bind. bind resolves each view by ID in a fixed order, stops with a
 * NullPointerException at the first one not found, and only then casts the root to
 * MaterialCardView. The instance only stores final references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;

import resources.DesignResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  @NonNull
  public final ImageView actionOne;

  @NonNull
  public final ImageView actionTwo;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayoutCompat contentLayout;

  @NonNull
  public final MaterialCheckBox checkBox;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView thumbnail;

  /**
   * Six ImageView parameters sit side by side here, and bind passes them by position. Reordering
   * them would compile and wire icon, thumbnail, badge, action or arrow views to the wrong fields.
   */
  private CardItemBinding(@NonNull MaterialCardView root, @NonNull ImageView icon,
      @NonNull LinearLayoutCompat contentLayout, @NonNull FrameLayout frame,
      @NonNull ImageView thumbnail, @NonNull ImageView badge, @NonNull ImageView actionOne,
      @NonNull ImageView actionTwo, @NonNull MaterialCheckBox checkBox, @NonNull ImageView arrow,
      @NonNull ConstraintLayout container, @NonNull SearchView searchView,
      @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.root = root;
    this.actionOne = actionOne;
    this.actionTwo = actionTwo;
    this.arrow = arrow;
    this.container = container;
    this.contentLayout = contentLayout;
    this.checkBox = checkBox;
    this.frame = frame;
    this.icon = icon;
    this.badge = badge;
    this.searchView = searchView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    ImageView _icon = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.icon);
    if (_icon == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.icon);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    LinearLayoutCompat _contentLayout = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.card_content);
    if (_contentLayout == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.card_content);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    FrameLayout _frame = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.card_frame);
    if (_frame == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.card_frame);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    ImageView _thumbnail = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.thumbnail);
    if (_thumbnail == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.thumbnail);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    ImageView _badge = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.badge);
    if (_badge == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.badge);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    ImageView _actionOne = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.action_one);
    if (_actionOne == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.action_one);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    ImageView _actionTwo = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.action_two);
    if (_actionTwo == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.action_two);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    MaterialCheckBox _checkBox = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.check_box);
    if (_checkBox == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.check_box);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    ImageView _arrow = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.arrow);
    if (_arrow == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.arrow);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // findChildViewById is generic, so its result is cast to the declared type on assignment. A
    // view with this ID that is not a ConstraintLayout throws ClassCastException here instead of
    // the missing-view message.
    ConstraintLayout _container = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.container);
    if (_container == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.container);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    SearchView _searchView = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.search_view);
    if (_searchView == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.search_view);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    TextView _titleText = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.card_title);
    if (_titleText == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.card_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    TextView _subtitleText = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.card_subtitle);
    if (_subtitleText == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.card_subtitle);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root cast runs last, only after all thirteen lookups have succeeded.
    return new CardItemBinding((MaterialCardView) rootView, _icon, _contentLayout, _frame,
        _thumbnail, _badge, _actionOne, _actionTwo, _checkBox, _arrow, _container, _searchView,
        _titleText, _subtitleText);
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params derived from a container.
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static CardItemBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent only to get fitting layout params. Attaching happens below, and only
    // on request.
    View root = inflater.inflate(DesignResourceIds.layout.card_item, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and then a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
