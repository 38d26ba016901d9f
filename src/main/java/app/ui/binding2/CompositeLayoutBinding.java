/*
 * Wraps the composite layout: a LinearLayout root that holds two included panels, each exposed
 * through its own nested binding. Both inflate overloads lead to bind. bind finds the firstPart
 * and secondPart children by id and binds each through its panel's binding class. If either child
 * is not found, it throws a NullPointerException naming the first missing id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import app.resources4.R;

public final class CompositeLayoutBinding implements ViewBinding {
   @NonNull
   private final LinearLayout root;

   @NonNull
   public final ListPanelBinding2 firstPart;

   @NonNull
   public final KeyboardPanelBinding secondPart;

   /**
    * The same LinearLayout object as root, because bind passes the cast root view for both.
    */
   @NonNull
   public final LinearLayout container;

   private CompositeLayoutBinding(@NonNull LinearLayout root, @NonNull ListPanelBinding2 firstPart,
          @NonNull KeyboardPanelBinding secondPart, @NonNull LinearLayout container) {
      this.root = root;
      this.firstPart = firstPart;
      this.secondPart = secondPart;
      this.container = container;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return this.root;
   }

   @NonNull
   public static CompositeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static CompositeLayoutBinding inflate(@NonNull LayoutInflater inflater,
          @Nullable ViewGroup parent, boolean attachToParent) {
      // The parent is passed only so the inflater can build layout params for the root. Attaching
      // is done separately below, and that step needs a non-null parent when attachToParent is
      // true.
      View root = inflater.inflate(R.layout.composite_layout_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static CompositeLayoutBinding bind(@NonNull View rootView) {
      // Leaving the block early reports the id that was not found.
      int id;
      missingId: {
         id = R.id.firstPart;
         View firstPartView = ViewBindings.findChildViewById(rootView, id);
         if (firstPartView != null) {
            ListPanelBinding2 firstPart = ListPanelBinding2.bind(firstPartView);

            id = R.id.secondPart;
            View secondPartView = ViewBindings.findChildViewById(rootView, id);
            if (secondPartView != null) {
               KeyboardPanelBinding secondPart = KeyboardPanelBinding.bind(secondPartView);
               LinearLayout container = (LinearLayout) rootView;

               return new CompositeLayoutBinding(container, firstPart, secondPart, container);
            }

            // Reached when firstPart was found but secondPart was not. id still holds
            // R.id.secondPart, so the message after the block names it.
            break missingId;
         }

         // Reached only when firstPart is missing, so id is still R.id.firstPart here.
         String missingId = rootView.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
