/*
 * Binds a drawer-based main screen layout whose root is a DrawerLayout. The binding holds direct
 * references to toolbar, bottom navigation, fragment container and many drawer text views, plus
 * four nested bindings for included banner layouts. The inflate methods produce a view and pass it
 * to bind. bind looks up every child by id in a fixed order, delegates each banner include to that
 * banner binding's own bind, and passes the results to the private constructor. The first missing
 * child ends binding with a NullPointerException that names its id, so a caller gets either a
 * complete binding or none.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galsario.remote.AppResources;

public final class MainDrawerBinding implements ViewBinding {

  @NonNull
  private final DrawerLayout root;

  @NonNull
  public final TextView account;

  @NonNull
  public final ImageView arrow;

  /**
   * Holds a nested binding built from the included view found under bannerFreemium; its own
   * children were resolved when bind ran.
   */
  @NonNull
  public final BannerBinding bannerFreemium;

  @NonNull
  public final BannerIndicatorBinding bannerMessage;

  @NonNull
  public final BannerMessageBinding bannerNonCommercial;

  @NonNull
  public final BannerButtonBinding bannerNotification;

  @NonNull
  public final BottomNavigationView bottomNavView;

  @NonNull
  public final LinearLayout bottomNavViewLayout;

  @NonNull
  public final ConstraintLayout displayLayout;

  @NonNull
  public final TextView displayValue;

  /**
   * drawerLayout is the root view cast to DrawerLayout, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ConstraintLayout drawerView;

  @NonNull
  public final TextView email;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView helpLayout;

  @NonNull
  public final TextView icon;

  @NonNull
  public final ConstraintLayout iconLayout;

  @NonNull
  public final ConstraintLayout inboxLayout;

  @NonNull
  public final TextView itemVault;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout mainBannerLayout;

  @NonNull
  public final TextView msgCount;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView settingLayout;

  @NonNull
  public final TextView sso;

  @NonNull
  public final TextView team;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  /**
   * The argument order must match the call at the end of bind; many parameters share a type, such
   * as TextView, so a swapped pair would still compile and put views into the wrong fields.
   */
  private MainDrawerBinding(@NonNull DrawerLayout rootView, @NonNull TextView account,
      @NonNull ImageView arrow, @NonNull BannerBinding bannerFreemium,
      @NonNull BannerIndicatorBinding bannerMessage,
      @NonNull BannerMessageBinding bannerNonCommercial,
      @NonNull BannerButtonBinding bannerNotification,
      @NonNull BottomNavigationView bottomNavView, @NonNull LinearLayout bottomNavViewLayout,
      @NonNull ConstraintLayout displayLayout, @NonNull TextView displayValue,
      @NonNull DrawerLayout drawerLayout, @NonNull ConstraintLayout drawerView,
      @NonNull TextView email, @NonNull FrameLayout fragmentContainer,
      @NonNull TextView helpLayout, @NonNull TextView icon, @NonNull ConstraintLayout iconLayout,
      @NonNull ConstraintLayout inboxLayout, @NonNull TextView itemVault, @NonNull View line,
      @NonNull LinearLayout mainBannerLayout, @NonNull TextView msgCount, @NonNull TextView name,
      @NonNull TextView settingLayout, @NonNull TextView sso, @NonNull TextView team,
      @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout) {
    this.root = rootView;
    this.account = account;
    this.arrow = arrow;
    this.bannerFreemium = bannerFreemium;
    this.bannerMessage = bannerMessage;
    this.bannerNonCommercial = bannerNonCommercial;
    this.bannerNotification = bannerNotification;
    this.bottomNavView = bottomNavView;
    this.bottomNavViewLayout = bottomNavViewLayout;
    this.displayLayout = displayLayout;
    this.displayValue = displayValue;
    this.drawerLayout = drawerLayout;
    this.drawerView = drawerView;
    this.email = email;
    this.fragmentContainer = fragmentContainer;
    this.helpLayout = helpLayout;
    this.icon = icon;
    this.iconLayout = iconLayout;
    this.inboxLayout = inboxLayout;
    this.itemVault = itemVault;
    this.line = line;
    this.mainBannerLayout = mainBannerLayout;
    this.msgCount = msgCount;
    this.name = name;
    this.settingLayout = settingLayout;
    this.sso = sso;
    this.team = team;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return root;
  }

  @NonNull
  public static MainDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; attaching happens here, and a null parent with attachToParent
    // true throws from addView.
    View root = inflater.inflate(AppResources.Layout2.mainDrawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainDrawerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break out of this block leaves id set to the child
    // that was missing. For example, if every view exists except toolbar, all earlier steps
    // succeed, id holds AppResources.Id.toolbar, and the message names that resource.
    missingId: {
      id = AppResources.Id.account;
      TextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = AppResources.Id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = AppResources.Id.bannerFreemium;
      // An include is found as a plain View and then handed to the banner's own bind, which
      // resolves that banner's children.
      View bannerFreemium = ViewBindings.findChildViewById(rootView, id);
      if (bannerFreemium == null) {
        break missingId;
      }
      // If the included banner lacks one of its own children, its bind throws from here rather
      // than through the missing-id exit of this method.
      BannerBinding bindingBannerFreemium = BannerBinding.bind(bannerFreemium);

      id = AppResources.Id.bannerMessage;
      View bannerMessage = ViewBindings.findChildViewById(rootView, id);
      if (bannerMessage == null) {
        break missingId;
      }
      // bannerMessage is wrapped with BannerIndicatorBinding; the field type and the bind call
      // must stay matched to the layout the include actually uses.
      BannerIndicatorBinding bindingBannerMessage = BannerIndicatorBinding.bind(bannerMessage);

      id = AppResources.Id.bannerNonCommercial;
      View bannerNonCommercial = ViewBindings.findChildViewById(rootView, id);
      if (bannerNonCommercial == null) {
        break missingId;
      }
      BannerMessageBinding bindingBannerNonCommercial = BannerMessageBinding.bind(bannerNonCommercial);

      id = AppResources.Id.bannerNotification;
      View bannerNotification = ViewBindings.findChildViewById(rootView, id);
      if (bannerNotification == null) {
        break missingId;
      }
      BannerButtonBinding bindingBannerNotification = BannerButtonBinding.bind(bannerNotification);

      id = AppResources.Id.bottomNavView;
      BottomNavigationView bottomNavView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavView == null) {
        break missingId;
      }

      id = AppResources.Id.bottomNavViewLayout;
      LinearLayout bottomNavViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavViewLayout == null) {
        break missingId;
      }

      id = AppResources.Id.displayLayout;
      ConstraintLayout displayLayout = ViewBindings.findChildViewById(rootView, id);
      if (displayLayout == null) {
        break missingId;
      }

      id = AppResources.Id.displayValue;
      TextView displayValue = ViewBindings.findChildViewById(rootView, id);
      if (displayValue == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a DrawerLayout throws
      // ClassCastException only after the earlier children have been found; a missing earlier
      // child is reported first.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = AppResources.Id.drawerView;
      ConstraintLayout drawerView = ViewBindings.findChildViewById(rootView, id);
      if (drawerView == null) {
        break missingId;
      }

      id = AppResources.Id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = AppResources.Id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = AppResources.Id.helpLayout;
      TextView helpLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      id = AppResources.Id.icon;
      TextView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.Id.iconLayout;
      ConstraintLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }

      id = AppResources.Id.inboxLayout;
      ConstraintLayout inboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (inboxLayout == null) {
        break missingId;
      }

      id = AppResources.Id.itemVault;
      TextView itemVault = ViewBindings.findChildViewById(rootView, id);
      if (itemVault == null) {
        break missingId;
      }

      id = AppResources.Id.line;
      // Like the other lookups, this searches below the root, so the root itself never matches
      // this id.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = AppResources.Id.mainBannerLayout;
      LinearLayout mainBannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainBannerLayout == null) {
        break missingId;
      }

      id = AppResources.Id.msgCount;
      TextView msgCount = ViewBindings.findChildViewById(rootView, id);
      if (msgCount == null) {
        break missingId;
      }

      id = AppResources.Id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = AppResources.Id.settingLayout;
      TextView settingLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingLayout == null) {
        break missingId;
      }

      id = AppResources.Id.sso;
      TextView sso = ViewBindings.findChildViewById(rootView, id);
      if (sso == null) {
        break missingId;
      }

      id = AppResources.Id.team;
      TextView team = ViewBindings.findChildViewById(rootView, id);
      if (team == null) {
        break missingId;
      }

      id = AppResources.Id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = AppResources.Id.toolbarLayout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so no field of the new binding is null.
      return new MainDrawerBinding((DrawerLayout) rootView, account, arrow,
          bindingBannerFreemium, bindingBannerMessage, bindingBannerNonCommercial,
          bindingBannerNotification, bottomNavView, bottomNavViewLayout, displayLayout,
          displayValue, drawerLayout, drawerView, email, fragmentContainer, helpLayout, icon,
          iconLayout, inboxLayout, itemVault, line, mainBannerLayout, msgCount, name,
          settingLayout, sso, team, toolbar, toolbarLayout);
    }
    // getResourceName turns the numeric id into a readable name; concat appends it to the fixed
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
