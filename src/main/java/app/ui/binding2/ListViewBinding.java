/*
 * Binds a layout whose LinearLayout root contains a ListView, giving typed access to both. inflate
 * builds the view tree from list_view_layout and hands it to bind. bind locates the ListView by id
 * and throws if the tree lacks it.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import app.resources4.R;

public final class ListViewBinding implements ViewBinding {
   @NonNull
   private final LinearLayout root;

   @NonNull
   public final ListView listView;

   private ListViewBinding(@NonNull LinearLayout root, @NonNull ListView listView) {
      this.root = root;
      this.listView = listView;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return this.root;
   }

   @NonNull
   public static ListViewBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   @NonNull
   public static ListViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
          boolean attachToParent) {
      // The parent is still used to build layout params even though the inflater does not attach.
      // When attachToParent is true the root is added explicitly, so parent must then be non-null.
      View root = inflater.inflate(R.layout.list_view_layout, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ListViewBinding bind(@NonNull View rootView) {
      int id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
         String missingId = rootView.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }

      // The cast throws ClassCastException if the root view is not a LinearLayout.
      return new ListViewBinding((LinearLayout) rootView, listView);
   }
}
