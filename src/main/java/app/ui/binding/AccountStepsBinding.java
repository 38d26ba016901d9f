/*
 * Holds typed references to the views of the account_steps layout, which is rooted at a
 * NestedScrollView. The inflate overloads build the view tree and hand it to bind. bind looks up
 * five required children by id and fails fast with a NullPointerException naming the first one it
 * cannot find. The root is cast rather than looked up, and the same object is stored as both
 * rootView and nestedLayout, so getRoot() and nestedLayout return one view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AccountStepsBinding
  implements ViewBinding
{
  @NonNull
  public final ConstraintLayout activeBusinessUserLayout;
  
  @NonNull
  public final TextView content;
  
  @NonNull
  public final NestedScrollView nestedLayout;
  
  @NonNull
  public final LinearLayout personalUserLayout;
  
  /**
   * This is the same object as nestedLayout, because bind passes the cast root for both.
   */
  @NonNull
  private final NestedScrollView rootView;
  
  @NonNull
  public final TextView step2;
  
  @NonNull
  public final Button triggerStb;
  
  private AccountStepsBinding(@NonNull NestedScrollView rootView, @NonNull ConstraintLayout activeBusinessUserLayout, @NonNull TextView content, @NonNull NestedScrollView nestedLayout, @NonNull LinearLayout personalUserLayout, @NonNull TextView step2, @NonNull Button triggerStb)
  {
    this.rootView = rootView;
    this.activeBusinessUserLayout = activeBusinessUserLayout;
    this.content = content;
    this.nestedLayout = nestedLayout;
    this.personalUserLayout = personalUserLayout;
    this.step2 = step2;
    this.triggerStb = triggerStb;
  }
  
  /**
   * id is reassigned before each lookup, so when a check fails it still holds the id that came
   * back null. For example, if content is absent, the message names content and
   * personal_user_layout is never searched.
   */
  @NonNull
  public static AccountStepsBinding bind(@NonNull View rootView)
  {
    // findChildViewById returns null when nothing matches and searches only under the root, which
    // is why the root is taken by a cast instead.
    int id = com.galsario.remote.AppResources.Id.active_business_user_layout;
    ConstraintLayout activeBusinessUserLayout = ViewBindings.findChildViewById(rootView, id);
    if (activeBusinessUserLayout != null)
    {
      id = com.galsario.remote.AppResources.Id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content != null)
      {
        // The root view also serves as the nested layout
        NestedScrollView nestedLayout = (NestedScrollView)rootView;
        id = com.galsario.remote.AppResources.Id.personal_user_layout;
        LinearLayout personalUserLayout = ViewBindings.findChildViewById(rootView, id);
        if (personalUserLayout != null)
        {
          id = com.galsario.remote.AppResources.Id.step2;
          TextView step2 = ViewBindings.findChildViewById(rootView, id);
          if (step2 != null)
          {
            id = com.galsario.remote.AppResources.Id.trigger_stb;
            Button triggerStb = ViewBindings.findChildViewById(rootView, id);
            if (triggerStb != null) {
              return new AccountStepsBinding(nestedLayout, activeBusinessUserLayout, content, nestedLayout, personalUserLayout, step2, triggerStb);
            }
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static AccountStepsBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static AccountStepsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // Here the parent only supplies layout parameters. When attachToParent is true, parent must be
    // non-null or addView throws a NullPointerException.
    View root = inflater.inflate(com.galsario.remote.AppResources.Layout.account_steps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  
  @Override
  @NonNull
  public NestedScrollView getRoot()
  {
    return this.rootView;
  }
}
