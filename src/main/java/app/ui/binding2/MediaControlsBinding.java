/*
 * Binds the media controls layout: a RelativeLayout root with one Button and five ImageViews. Both
 * inflate overloads end in bind, which resolves the six children in declaration order. If a child
 * is not found, bind throws a NullPointerException naming the first missing id. The fields image1
 * to image5 map to the ids mediaImage1 to mediaImage5.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import app.resources4.R;

public final class MediaControlsBinding implements ViewBinding {
   @NonNull
   private final RelativeLayout root;

   @NonNull
   public final Button button;

   @NonNull
   public final ImageView image1;

   @NonNull
   public final ImageView image2;

   @NonNull
   public final ImageView image3;

   @NonNull
   public final ImageView image4;

   @NonNull
   public final ImageView image5;

   private MediaControlsBinding(@NonNull RelativeLayout root, @NonNull Button button,
          @NonNull ImageView image1, @NonNull ImageView image2, @NonNull ImageView image3,
          @NonNull ImageView image4, @NonNull ImageView image5) {
      this.root = root;
      this.button = button;
      this.image1 = image1;
      this.image2 = image2;
      this.image3 = image3;
      this.image4 = image4;
      this.image5 = image5;
   }

   @Override
   @NonNull
   public RelativeLayout getRoot() {
      return this.root;
   }

   @NonNull
   public static MediaControlsBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static MediaControlsBinding inflate(@NonNull LayoutInflater inflater,
          @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated without attaching, so the root gets layout params from parent but is not added to
      // it yet. When attachToParent is true, the root is added by hand, which needs a non-null
      // parent.
      View root = inflater.inflate(R.layout.media_controls_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static MediaControlsBinding bind(@NonNull View rootView) {
      // Leaving the block early reports the id that was not found.
      int id;
      missingId: {
         // The lookups run in a fixed order and id tracks the current one. For example, if button
         // exists but mediaImage3 does not, the block is left with id equal to R.id.mediaImage3,
         // and that name appears in the message.
         id = R.id.button;
         Button button = ViewBindings.findChildViewById(rootView, id);
         if (button == null) {
            break missingId;
         }

         id = R.id.mediaImage1;
         ImageView image1 = ViewBindings.findChildViewById(rootView, id);
         if (image1 == null) {
            break missingId;
         }

         id = R.id.mediaImage2;
         ImageView image2 = ViewBindings.findChildViewById(rootView, id);
         if (image2 == null) {
            break missingId;
         }

         id = R.id.mediaImage3;
         ImageView image3 = ViewBindings.findChildViewById(rootView, id);
         if (image3 == null) {
            break missingId;
         }

         id = R.id.mediaImage4;
         ImageView image4 = ViewBindings.findChildViewById(rootView, id);
         if (image4 == null) {
            break missingId;
         }

         id = R.id.mediaImage5;
         ImageView image5 = ViewBindings.findChildViewById(rootView, id);
         if (image5 == null) {
            break missingId;
         }

         // Reached only after all six lookups succeed. A root that is not a RelativeLayout fails
         // the cast with ClassCastException.
         return new MediaControlsBinding((RelativeLayout) rootView, button, image1, image2, image3, image4, image5);
      }

      // getResourceName turns the stored id back into its package:type/name form for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
