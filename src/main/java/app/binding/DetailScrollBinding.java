/*
 * Binds the detail_scroll layout: a NestedScrollView root with a title text, a content layout and
 * a subtitle text, each required. Both inflate methods inflate the layout and route its root
 * through bind. bind looks up the three children by ID and throws NullPointerException naming the
 * first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import resources.DesignResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DetailScrollBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView root;

  @NonNull
  public final LinearLayoutCompat contentLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Title precedes the content layout and subtitle, matching bind's lookup order rather than the
   * field order.
   */
  private DetailScrollBinding(@NonNull NestedScrollView root, @NonNull TextView titleText,
      @NonNull LinearLayoutCompat contentLayout, @NonNull TextView subtitleText) {
    this.root = root;
    this.contentLayout = contentLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static DetailScrollBinding bind(@NonNull View rootView) {
    TextView _titleText = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.detail_title);
    if (_titleText == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.detail_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    LinearLayoutCompat _contentLayout = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.content_layout);
    if (_contentLayout == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.content_layout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    TextView _subtitleText = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.detail_subtitle);
    if (_subtitleText == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.detail_subtitle);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The NestedScrollView cast follows the lookups. A wrong root type surfaces as
    // ClassCastException only once all children exist.
    return new DetailScrollBinding((NestedScrollView) rootView, _titleText, _contentLayout, _subtitleText);
  }

  @NonNull
  public static DetailScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static DetailScrollBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(DesignResourceIds.layout.detail_scroll, parent, false);
    if (attachToParent) {
      // Only when attachToParent is true; a null parent then throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
