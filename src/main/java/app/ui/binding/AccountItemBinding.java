/*
 * Binds the account_item layout to typed fields. inflate builds the view tree, optionally attaches
 * it to a parent, and passes the root to bind. bind looks up the six required child views by ID
 * and stores them with the root in final fields. If a child is missing, the lookup stops at that
 * ID and a NullPointerException naming it is thrown, so no instance exists with a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * A view binding class for the layout <code>account_item</code>.
 */
public final class AccountItemBinding implements ViewBinding {
  /**
   * The inflated root. bind casts the view it receives to ConstraintLayout, so a root of another
   * type fails there.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView choose;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView gateway;

  @NonNull
  public final TextView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView sso;

  /**
   * Private, so instances come only from bind, after every child lookup has succeeded.
   */
  private AccountItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView choose,
      @NonNull TextView email, @NonNull TextView gateway, @NonNull TextView icon,
      @NonNull TextView name, @NonNull TextView sso) {
    this.rootLayout = rootView;
    this.choose = choose;
    this.email = email;
    this.gateway = gateway;
    this.icon = icon;
    this.name = name;
    this.sso = sso;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static AccountItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for the root, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be derived from it. Attaching is done by hand
    // below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(AppResources.Layout2.account_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountItemBinding bind(@NonNull View rootView) {
    // Holds the ID last tried, so after a break it names the first child that was not found.
    int id;
    // Each failed lookup breaks out of this block to the shared error path, skipping the
    // constructor call.
    missingId: {
      id = AppResources.Id.choose;
      ImageView choose = ViewBindings.findChildViewById(rootView, id);
      if (choose == null) {
        break missingId;
      }

      id = AppResources.Id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = AppResources.Id.gateway;
      TextView gateway = ViewBindings.findChildViewById(rootView, id);
      if (gateway == null) {
        break missingId;
      }

      id = AppResources.Id.icon;
      TextView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.Id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = AppResources.Id.sso;
      TextView sso = ViewBindings.findChildViewById(rootView, id);
      if (sso == null) {
        break missingId;
      }

      return new AccountItemBinding((ConstraintLayout) rootView, choose, email, gateway, icon,
          name, sso);
    }
    // Turns the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
