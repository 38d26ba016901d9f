/*
 * Wraps a layout made of a single TextView, which serves as both root and text, so bind only
 * checks for null and casts. inflate builds text_view_layout and hands it to bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;


import app.resources4.R;

public final class TextViewBinding implements ViewBinding {
   @NonNull
   private final TextView root;

   @NonNull
   public final TextView text;

   private TextViewBinding(@NonNull TextView root, @NonNull TextView text) {
      this.root = root;
      this.text = text;
   }

   @Override
   @NonNull
   public TextView getRoot() {
      return this.root;
   }

   @NonNull
   public static TextViewBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static TextViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
          boolean attachToParent) {
      // Attaching is done by the addView below, so a null parent with attachToParent true is not
      // supported.
      View root = inflater.inflate(R.layout.text_view_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static TextViewBinding bind(@NonNull View rootView) {
      // No id lookup happens, so the only reported failure is a null root. A root that is not a
      // TextView instead fails the cast with ClassCastException.
      if (rootView == null) {
         throw new NullPointerException("rootView");
      }
      TextView textView = (TextView) rootView;

      return new TextViewBinding(textView, textView);
   }
}
