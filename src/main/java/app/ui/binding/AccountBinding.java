/*
 * Holds typed references to the eleven child views of the account layout, so callers can use them
 * without repeated lookups. The inflate overloads build the layout's view tree and pass its root
 * to bind. bind looks up each required id under that root in a fixed order and stops at the first
 * one that is absent. The root itself must be a ConstraintLayout, and getRoot returns it.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class AccountBinding
  implements ViewBinding
{
  @NonNull
  public final TextView accountText;
  
  @NonNull
  public final ImageView accountIcon;
  
  @NonNull
  public final LinearLayout bottomLayout;
  
  @NonNull
  public final ImageView icon;
  
  @NonNull
  public final LinearLayout loggedInLayout;
  
  @NonNull
  public final TextView loginWithPasswordButton;
  
  @NonNull
  public final TextView messageText;
  
  @NonNull
  public final TextView skipButton;
  
  @NonNull
  public final TextView switchAccountButton;
  
  @NonNull
  public final TextView titleText;
  
  @NonNull
  public final AppCompatTextView touchIconText;
  
  /**
   * This is the view passed to bind after the cast; getRoot returns this same object.
   */
  @NonNull
  private final ConstraintLayout root;
  
  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * each argument is non-null.
   */
  private AccountBinding(@NonNull ConstraintLayout root, @NonNull TextView accountText, @NonNull ImageView accountIcon, @NonNull LinearLayout bottomLayout, @NonNull ImageView icon, @NonNull LinearLayout loggedInLayout, @NonNull TextView loginWithPasswordButton, @NonNull TextView messageText, @NonNull TextView skipButton, @NonNull TextView switchAccountButton, @NonNull TextView titleText, @NonNull AppCompatTextView touchIconText)
  {
    this.root = root;
    this.accountText = accountText;
    this.accountIcon = accountIcon;
    this.bottomLayout = bottomLayout;
    this.icon = icon;
    this.loggedInLayout = loggedInLayout;
    this.loginWithPasswordButton = loginWithPasswordButton;
    this.messageText = messageText;
    this.skipButton = skipButton;
    this.switchAccountButton = switchAccountButton;
    this.titleText = titleText;
    this.touchIconText = touchIconText;
  }
  
  @NonNull
  public static AccountBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup. When a lookup returns null, id still holds the id that
    // failed, and the exception below can name it.
    int id = AppResources.Id.account;
    TextView accountText = ViewBindings.findChildViewById(rootView, id);
    if (accountText != null)
    {
      id = AppResources.Id.account_icon;
      ImageView accountIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountIcon != null)
      {
        id = AppResources.Id.bottom_layout;
        LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
        if (bottomLayout != null)
        {
          id = AppResources.Id.icon;
          ImageView icon = ViewBindings.findChildViewById(rootView, id);
          if (icon != null)
          {
            // The loggedInLayout field is filled from the logged_icon id, not from an id that
            // matches the field name.
            id = AppResources.Id.logged_icon;
            LinearLayout loggedInLayout = ViewBindings.findChildViewById(rootView, id);
            if (loggedInLayout != null)
            {
              id = AppResources.Id.login_with_pwd;
              TextView loginWithPasswordButton = ViewBindings.findChildViewById(rootView, id);
              if (loginWithPasswordButton != null)
              {
                id = AppResources.Id.message;
                TextView messageText = ViewBindings.findChildViewById(rootView, id);
                if (messageText != null)
                {
                  id = AppResources.Id.skip;
                  TextView skipButton = ViewBindings.findChildViewById(rootView, id);
                  if (skipButton != null)
                  {
                    id = AppResources.Id.switch_account;
                    TextView switchAccountButton = ViewBindings.findChildViewById(rootView, id);
                    if (switchAccountButton != null)
                    {
                      id = AppResources.Id.title;
                      TextView titleText = ViewBindings.findChildViewById(rootView, id);
                      if (titleText != null)
                      {
                        id = AppResources.Id.touch_icon;
                        AppCompatTextView touchIconText = ViewBindings.findChildViewById(rootView, id);
                        if (touchIconText != null)
                        {
                          // This is reached only when all eleven lookups succeed. The root itself
                          // is cast, not a child, so a root that is not a ConstraintLayout throws
                          // ClassCastException here.
                          return new AccountBinding((ConstraintLayout)rootView, accountText, accountIcon, bottomLayout, icon, loggedInLayout, loginWithPasswordButton, messageText, skipButton, switchAccountButton, titleText, touchIconText);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // For example, if account is found but account_icon is not, id still holds account_icon when
    // control falls through to here. getResourceName turns that number into its package:type/name
    // form for the message.
    Resources resources = rootView.getResources();
    String missingId = resources.getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with an absent
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static AccountBinding inflate(@NonNull LayoutInflater inflater)
  {
    // The view is built with no parent, so its root gets no layout params from a container.
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static AccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // false is always passed to the inflater, and the view is added by hand below.
    // inflater.inflate returns the parent when it attaches, so this way bind still receives the
    // layout's own root. parent, when given, still supplies the layout params.
    View view = inflater.inflate(AppResources.Layout2.account, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(view);
    }
    return bind(view);
  }
  
  @Override
  @NonNull
  public ConstraintLayout getRoot()
  {
    return this.root;
  }
}
