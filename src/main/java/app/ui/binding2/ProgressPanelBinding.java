/*
 * Binds the progress panel layout, whose LinearLayout root doubles as the content area and holds a
 * TextView message and a ProgressBar. Unlike the overlay binding, bind does not look up content:
 * it casts the root itself, then resolves only message and progressBar by id. If either is not
 * found, it throws a NullPointerException naming the first missing one.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import app.resources4.R;

public final class ProgressPanelBinding implements ViewBinding {
   @NonNull
   private final LinearLayout root;

   /**
    * Always the same object as root, because both fields come from one cast in bind.
    */
   @NonNull
   public final LinearLayout content;

   @NonNull
   public final TextView message;

   @NonNull
   public final ProgressBar progressBar;

   private ProgressPanelBinding(@NonNull LinearLayout root, @NonNull LinearLayout content,
          @NonNull TextView message, @NonNull ProgressBar progressBar) {
      this.root = root;
      this.content = content;
      this.message = message;
      this.progressBar = progressBar;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return this.root;
   }

   @NonNull
   public static ProgressPanelBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static ProgressPanelBinding inflate(@NonNull LayoutInflater inflater,
          @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only sets up layout params. The explicit addView below needs a non-null parent
      // when attachToParent is true.
      View root = inflater.inflate(R.layout.progress_panel_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ProgressPanelBinding bind(@NonNull View rootView) {
      // Leaving the block early reports the id that was not found.
      int id;
      missingId: {
         // The cast runs before any lookup, so a root that is not a LinearLayout fails with
         // ClassCastException rather than a missing-id error.
         LinearLayout content = (LinearLayout) rootView;

         id = R.id.message;
         TextView message = ViewBindings.findChildViewById(rootView, id);
         if (message == null) {
            break missingId;
         }

         id = R.id.progressBar;
         ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
         if (progressBar == null) {
            break missingId;
         }

         return new ProgressPanelBinding(content, content, message, progressBar);
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
