package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import app.resources4.R;

/**
 * Row with a LinearLayout root holding a button and a text view, both required and both looked up
 * by id.
 */
public final class NotificationIntents implements ViewBinding {
   @NonNull
   private final LinearLayout root;

   @NonNull
   public final Button button;

   @NonNull
   public final TextView text;

   private NotificationIntents(@NonNull LinearLayout root, @NonNull Button button,
          @NonNull TextView text) {
      this.root = root;
      this.button = button;
      this.text = text;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return this.root;
   }

   @NonNull
   public static NotificationIntents inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static NotificationIntents inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
          boolean attachToParent) {
      // The parent only supplies layout params here. When attachToParent is true it must be
      // non-null for the addView below.
      View root = inflater.inflate(R.layout.button_row_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static NotificationIntents bind(@NonNull View rootView) {
      // Leaving the block early reports the id that was not found.
      int id;
      // The button is looked up before the text, so if both are missing only button is named.
      missingId: {
         id = R.id.button;
         Button button = (Button) ViewBindings.findChildViewById(rootView, id);
         if (button == null) {
            break missingId;
         }

         id = R.id.text;
         TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
         if (text == null) {
            break missingId;
         }

         // The root must be a LinearLayout, or this cast throws ClassCastException.
         return new NotificationIntents((LinearLayout) rootView, button, text);
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
