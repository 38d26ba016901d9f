/*
 * Wraps the inflated note layout with typed references to its title, description, icon, a note
 * text view and a WebView. inflate creates the view and hands it to bind. bind finds the five ids
 * under the root in order and builds the binding only when all of them are present; otherwise it
 * throws NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class NoteBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a ConstraintLayout, because bind casts the root to that type.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView desc;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView noteTxt;

  @NonNull
  public final WebView noteWebview;

  @NonNull
  public final TextView title;

  private NoteBinding(@NonNull ConstraintLayout rootView, @NonNull TextView desc,
      @NonNull ImageView icon, @NonNull TextView noteTxt, @NonNull WebView noteWebview,
      @NonNull TextView title) {
    this.root = rootView;
    this.desc = desc;
    this.icon = icon;
    this.noteTxt = noteTxt;
    this.noteWebview = noteWebview;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static NoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is then called on it.
   */
  @NonNull
  public static NoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(AppResources.Layout.note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteBinding bind(@NonNull View rootView) {
    // id holds the lookup that failed when the block is left by break.
    int id;
    missingId: {
      id = AppResources.Id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = AppResources.Id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.Id.note_txt;
      TextView noteTxt = ViewBindings.findChildViewById(rootView, id);
      if (noteTxt == null) {
        break missingId;
      }

      id = AppResources.Id.note_webview;
      // Held as a WebView, so a view of another class under note_webview fails with
      // ClassCastException at this assignment rather than with the missing-id error.
      WebView noteWebview = ViewBindings.findChildViewById(rootView, id);
      if (noteWebview == null) {
        break missingId;
      }

      id = AppResources.Id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast happens only after all five lookups have succeeded.
      return new NoteBinding((ConstraintLayout) rootView, desc, icon, noteTxt, noteWebview, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
