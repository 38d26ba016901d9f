/*
 * Gives typed access to the views of one inflated layout whose root is a LinearLayout: a list, an
 * add icon inside its own container, a nested item layout, a divider and a title. Both inflate
 * overloads lead into bind. bind looks up each required child by id in a fixed order and wraps the
 * nested item view in an AccountItemBinding. It then either builds the instance or throws, naming
 * the first id that was absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class AccountListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView accountList;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final ConstraintLayout addLayout;

  /**
   * Holds a binding for the nested item layout rather than a raw view, so callers reach that
   * layout's children through its fields.
   */
  @NonNull
  public final AccountItemBinding iconLayout;

  @NonNull
  public final View line;

  @NonNull
  public final TextView title;

  private AccountListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView accountList,
      @NonNull ImageView addIcon, @NonNull ConstraintLayout addLayout,
      @NonNull AccountItemBinding iconLayout, @NonNull View line, @NonNull TextView title) {
    this.rootView = rootView;
    this.accountList = accountList;
    this.addIcon = addIcon;
    this.addLayout = addLayout;
    this.iconLayout = iconLayout;
    this.line = line;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so no layout params are taken from a parent and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent; a
    // given parent only supplies layout params. Attaching is done by hand afterwards, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(AppResources.Layout2.e2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    missingId: {
      id = AppResources.Id.q;
      // The lookup searches below rootView, not rootView itself, so every id checked here must
      // belong to a descendant.
      RecyclerView accountList = ViewBindings.findChildViewById(rootView, id);
      if (accountList == null) {
        break missingId;
      }

      id = AppResources.Id.i0;
      ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      id = AppResources.Id.j0;
      ConstraintLayout addLayout = ViewBindings.findChildViewById(rootView, id);
      if (addLayout == null) {
        break missingId;
      }

      id = AppResources.Id.K4;
      View iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }
      // Runs only after the view was found, so the nested bind always gets a non-null root; any
      // exception it throws leaves this method unchanged.
      AccountItemBinding binding_iconLayout = AccountItemBinding.bind(iconLayout);

      id = AppResources.Id.b6;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = AppResources.Id.zc;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here, even though every id was found.
      return new AccountListBinding((LinearLayout) rootView, accountList, addIcon, addLayout,
          binding_iconLayout, line, title);
    }
    // Reached only through a break, so id still holds the failing lookup: if the first lookup
    // fails, id is AppResources.Id.q and its resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
