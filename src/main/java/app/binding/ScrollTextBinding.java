/*
 * Binds the scroll_text layout: a NestedScrollView root containing a title, a value text, a
 * content layout and a footer text. inflate and inflateAndAttach build the tree and route its root
 * to bind. bind finds the four children in that order, throws NullPointerException naming the
 * first missing ID, and then casts the root.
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

public final class ScrollTextBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView root;

  @NonNull
  public final LinearLayoutCompat contentLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  /**
   * Title and value precede the content layout here, matching lookup order. The three TextView
   * parameters are passed by position, so swapping any two would compile unnoticed.
   */
  private ScrollTextBinding(@NonNull NestedScrollView root, @NonNull TextView titleText,
      @NonNull TextView valueText, @NonNull LinearLayoutCompat contentLayout,
      @NonNull TextView footerText) {
    this.root = root;
    this.contentLayout = contentLayout;
    this.footerText = footerText;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static ScrollTextBinding bind(@NonNull View rootView) {
    TextView _titleText = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.scroll_title);
    if (_titleText == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.scroll_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Checked between the title and the content layout. If both value_text and footer_text are
    // absent, only value_text is reported.
    TextView _valueText = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.value_text);
    if (_valueText == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.value_text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    LinearLayoutCompat _contentLayout = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.content_layout);
    if (_contentLayout == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.content_layout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    TextView _footerText = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.footer_text);
    if (_footerText == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.footer_text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root cast comes after all four lookups succeed.
    return new ScrollTextBinding((NestedScrollView) rootView, _titleText, _valueText,
        _contentLayout, _footerText);
  }

  @NonNull
  public static ScrollTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static ScrollTextBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for layout params; attachment happens below.
    View root = inflater.inflate(DesignResourceIds.layout.scroll_text, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }
}
