/*
 * Binds the caption layout, a FrameLayout holding one TextView, into a holder: the inflate paths
 * create the view and hand it to bind, which looks up the child by id and throws if it is absent.
 */
package app.ui.binding3;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ui.R;

/**
 * The view binding class for the caption layout.
 */
public final class CaptionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootFrame;

  @NonNull
  public final TextView captionView;

  private CaptionBinding(@NonNull FrameLayout rootFrame, @NonNull TextView captionView) {
    this.rootFrame = rootFrame;
    this.captionView = captionView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootFrame;
  }

  @NonNull
  public static CaptionBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of the labelled block skips the return and falls through to the throw, with id
    // still naming the view that was not found.
    missingId: {
      id = R.id.captionView;
      TextView captionView = ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout; any other type makes this cast throw
      // ClassCastException.
      return new CaptionBinding((FrameLayout) rootView, captionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CaptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithParent(inflater, null, false);
  }

  @NonNull
  public static CaptionBinding inflateWithParent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below, so parent must
    // be non-null when attachToParent is true.
    View view = inflater.inflate(R.layout.caption, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }
}
