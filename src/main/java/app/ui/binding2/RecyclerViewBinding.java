/*
 * Wraps a layout whose root is itself the RecyclerView, so no child lookup is needed and root and
 * list refer to one object. inflate builds recycler_view_layout and passes the result to bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;


import app.resources4.R;

public final class RecyclerViewBinding implements ViewBinding {
   @NonNull
   private final RecyclerView root;

   @NonNull
   public final RecyclerView list;

   private RecyclerViewBinding(@NonNull RecyclerView root, @NonNull RecyclerView list) {
      this.root = root;
      this.list = list;
   }

   @Override
   @NonNull
   public RecyclerView getRoot() {
      return this.root;
   }

   @NonNull
   public static RecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static RecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
          @Nullable ViewGroup parent, boolean attachToParent) {
      // When attachToParent is true, the inflated view is added by hand, so parent must not be
      // null in that case.
      View root = inflater.inflate(R.layout.recycler_view_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static RecyclerViewBinding bind(@NonNull View rootView) {
      // With no ids to resolve, there are only two failure cases: a null root, rejected here with
      // the message rootView, and a root that is not a RecyclerView, which fails the cast below.
      if (rootView == null) {
         throw new NullPointerException("rootView");
      }
      RecyclerView listView = (RecyclerView) rootView;

      return new RecyclerViewBinding(listView, listView);
   }
}
