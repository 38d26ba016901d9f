package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import app.resources4.R;

/**
 * Card with a FrameLayout root holding three images and a caption, all required.
 */
public final class ProfileItemBinding implements ViewBinding {
   @NonNull
   private final FrameLayout root;

   @NonNull
   public final ImageView image1;

   @NonNull
   public final TextView caption;

   @NonNull
   public final ImageView image2;

   @NonNull
   public final ImageView image3;

   private ProfileItemBinding(@NonNull FrameLayout root, @NonNull ImageView image1,
          @NonNull TextView caption, @NonNull ImageView image2, @NonNull ImageView image3) {
      this.root = root;
      this.image1 = image1;
      this.caption = caption;
      this.image2 = image2;
      this.image3 = image3;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return this.root;
   }

   @NonNull
   public static ProfileItemBinding inflate(@NonNull LayoutInflater inflater) {
      return inflateAndAttach(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static ProfileItemBinding inflateAndAttach(@NonNull LayoutInflater inflater,
          @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent only supplies layout params here. Attaching happens below and needs a non-null
      // parent when attachToParent is true.
      View root = inflater.inflate(R.layout.image_card_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ProfileItemBinding bind(@NonNull View rootView) {
      // Leaving the block early reports the id that was not found.
      int id;
      // The lookup order cardImage1, caption, cardImage2, cardImage3 decides which id is named
      // when several are missing.
      missingId: {
         // The ids cardImage1 to cardImage3 fill image1 to image3. The caption sits between them
         // in lookup order only.
         id = R.id.cardImage1;
         ImageView image1 = ViewBindings.findChildViewById(rootView, id);
         if (image1 == null) {
            break missingId;
         }

         id = R.id.caption;
         TextView caption = ViewBindings.findChildViewById(rootView, id);
         if (caption == null) {
            break missingId;
         }

         id = R.id.cardImage2;
         ImageView image2 = ViewBindings.findChildViewById(rootView, id);
         if (image2 == null) {
            break missingId;
         }

         id = R.id.cardImage3;
         ImageView image3 = ViewBindings.findChildViewById(rootView, id);
         if (image3 == null) {
            break missingId;
         }

         return new ProfileItemBinding((FrameLayout) rootView, image1, caption, image2, image3);
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
