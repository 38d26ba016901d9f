/*
 * Binds one option row: a LinearLayout root holding a CheckBox, a RadioButton and a TextView
 * label. bind resolves the three children by id in that order and stops at the first one missing,
 * reporting its resource name in a NullPointerException. Otherwise it returns a binding with the
 * root cast to LinearLayout. The inflate overloads build the tree from option_row_layout first.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import app.resources4.R;

public final class OptionRowBinding2 implements ViewBinding {
   @NonNull
   private final LinearLayout root;

   @NonNull
   public final CheckBox checkBox;

   @NonNull
   public final RadioButton radioButton;

   @NonNull
   public final TextView labelText;

   private OptionRowBinding2(@NonNull LinearLayout root, @NonNull CheckBox checkBox, @NonNull RadioButton radioButton, @NonNull TextView labelText) {
      this.root = root;
      this.checkBox = checkBox;
      this.radioButton = radioButton;
      this.labelText = labelText;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return this.root;
   }

   @NonNull
   public static OptionRowBinding2 inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static OptionRowBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
          boolean attachToParent) {
      // The inflater call always passes false for attaching. attachToParent instead controls an
      // explicit addView, which dereferences parent.
      View root = inflater.inflate(R.layout.option_row_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static OptionRowBinding2 bind(@NonNull View rootView) {
      // Leaving the block early reports the id that was not found.
      int id;
      missingId: {
         // A row with a checkBox but no radioButton leaves id at R.id.radioButton when the block
         // is left, so the error names that view.
         id = R.id.checkBox;
         CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
         if (checkBox == null) {
            break missingId;
         }

         id = R.id.radioButton;
         RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
         if (radioButton == null) {
            break missingId;
         }

         id = R.id.labelText;
         TextView labelText = ViewBindings.findChildViewById(rootView, id);
         if (labelText == null) {
            break missingId;
         }

         return new OptionRowBinding2((LinearLayout) rootView, checkBox, radioButton, labelText);
      }

      // Reached only through a break, so id always holds the id of the lookup that returned null.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
