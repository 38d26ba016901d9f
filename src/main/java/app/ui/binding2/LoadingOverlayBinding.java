/*
 * Binds the loading overlay layout: a FrameLayout root holding a LinearLayout content area, a
 * TextView message and a ProgressBar. bind checks the three children in a fixed order: content,
 * then message, then progressBar. It stops at the first missing child, so a layout that lacks
 * several of them reports only the earliest. inflate uses the same bind after building the tree.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import app.resources4.R;

public final class LoadingOverlayBinding implements ViewBinding {
   @NonNull
   private final FrameLayout root;

   @NonNull
   public final LinearLayout content;

   @NonNull
   public final TextView message;

   @NonNull
   public final ProgressBar progressBar;

   private LoadingOverlayBinding(@NonNull FrameLayout root, @NonNull LinearLayout content,
          @NonNull TextView message, @NonNull ProgressBar progressBar) {
      this.root = root;
      this.content = content;
      this.message = message;
      this.progressBar = progressBar;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return this.root;
   }

   @NonNull
   public static LoadingOverlayBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static LoadingOverlayBinding inflate(@NonNull LayoutInflater inflater,
          @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params here. Attaching happens after inflation and needs a
      // non-null parent.
      View root = inflater.inflate(R.layout.loading_overlay_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static LoadingOverlayBinding bind(@NonNull View rootView) {
      // Leaving the block early reports the id that was not found.
      int id;
      missingId: {
         id = R.id.content;
         LinearLayout content = ViewBindings.findChildViewById(rootView, id);
         if (content == null) {
            break missingId;
         }

         // id is overwritten before each lookup so that, on a break, it names exactly the view
         // that was missing. For example, a tree with content but no message reports R.id.message.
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

         // The root must be a FrameLayout or the cast fails with ClassCastException.
         return new LoadingOverlayBinding((FrameLayout) rootView, content, message, progressBar);
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
