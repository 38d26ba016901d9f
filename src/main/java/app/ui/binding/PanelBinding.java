/*
 * Binds the panel layout, a LinearLayout root holding a RecyclerView and a Button, to typed
 * fields. inflate builds the tree from the layout resource and passes it to bind. bind looks up
 * info_recycler_view and then purchase_btn, and throws a NullPointerException naming the first
 * that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class PanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final RecyclerView infoRecyclerView;

  @NonNull
  public final Button purchaseBtn;

  private PanelBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView infoRecyclerView,
      @NonNull Button purchaseBtn) {
    this.root = rootView;
    this.infoRecyclerView = infoRecyclerView;
    this.purchaseBtn = purchaseBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated unattached; addView below attaches it only when asked, and a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(AppResources.Layout2.panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelBinding bind(@NonNull View rootView) {
    // Breaking out of the block leaves id at the first view that was not found.
    int id;
    missingId: {
      id = AppResources.Id.info_recycler_view;
      RecyclerView infoRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (infoRecyclerView == null) {
        break missingId;
      }

      // This lookup is reached only when the RecyclerView was found, so a failure here leaves id
      // at purchase_btn for the message.
      id = AppResources.Id.purchase_btn;
      Button purchaseBtn = ViewBindings.findChildViewById(rootView, id);
      if (purchaseBtn == null) {
        break missingId;
      }

      // The root is cast to LinearLayout after both lookups succeed; another root type throws
      // ClassCastException.
      return new PanelBinding((LinearLayout) rootView, infoRecyclerView, purchaseBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
