/*
 * Binds a row layout with a LinearLayout root, a TextView label and a SeekBar. bind looks up label
 * first and seekBar second. On the first miss it throws a NullPointerException carrying the
 * resource name of that id. inflate builds seek_bar_row_layout and defers to bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import app.resources4.R;

public final class SeekBarRowBinding implements ViewBinding {
   @NonNull
   private final LinearLayout root;

   @NonNull
   public final TextView label;

   @NonNull
   public final SeekBar seekBar;

   private SeekBarRowBinding(@NonNull LinearLayout root, @NonNull TextView label,
          @NonNull SeekBar seekBar) {
      this.root = root;
      this.label = label;
      this.seekBar = seekBar;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return this.root;
   }

   @NonNull
   public static SeekBarRowBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static SeekBarRowBinding inflate(@NonNull LayoutInflater inflater,
          @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflation never attaches the view. When attachToParent is true, the view is added to
      // parent afterwards, which needs a non-null parent.
      View root = inflater.inflate(R.layout.seek_bar_row_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static SeekBarRowBinding bind(@NonNull View rootView) {
      // Leaving the block early reports the id that was not found.
      int id;
      missingId: {
         id = R.id.label;
         TextView label = ViewBindings.findChildViewById(rootView, id);
         if (label == null) {
            break missingId;
         }

         // If label was found but this lookup returns null, id stays R.id.seekBar and the message
         // names it.
         id = R.id.seekBar;
         SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
         if (seekBar == null) {
            break missingId;
         }

         // Throws ClassCastException if the root is not a LinearLayout.
         return new SeekBarRowBinding((LinearLayout) rootView, label, seekBar);
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
