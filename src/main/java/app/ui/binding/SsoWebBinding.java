/*
 * Binds the sso_web layout, rooted at a CoordinatorLayout, to its message TextView, ProgressBar
 * and WebView. inflate builds the views and hands the root to bind. bind looks up msg, progress
 * and sso_web_view in that order and throws, naming the first id it cannot find.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class SsoWebBinding
  implements ViewBinding
{
  @NonNull
  public final TextView messageText;
  
  @NonNull
  public final ProgressBar progressBar;
  
  /**
   * This is the root CoordinatorLayout, exposed only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;
  
  @NonNull
  public final WebView ssoWebView;
  
  /**
   * The constructor is private, so only bind, after all of its checks, creates instances.
   */
  private SsoWebBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView messageText, @NonNull ProgressBar progressBar, @NonNull WebView ssoWebView)
  {
    this.rootView = rootView;
    this.messageText = messageText;
    this.progressBar = progressBar;
    this.ssoWebView = ssoWebView;
  }
  
  @NonNull
  public static SsoWebBinding bind(@NonNull View rootView) {
    // id tracks the current lookup, so the error below names whichever of the three views is
    // missing first.
    int id = AppResources.Id.msg;
    TextView messageText = ViewBindings.findChildViewById(rootView, id);
    if (messageText != null)
    {
      id = AppResources.Id.progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar != null)
      {
        id = AppResources.Id.sso_web_view;
        // The WebView is checked last, so a missing msg or progress is reported before it.
        WebView ssoWebView = ViewBindings.findChildViewById(rootView, id);
        if (ssoWebView != null)
        {
          // The cast requires the root to be a CoordinatorLayout.
          return new SsoWebBinding((CoordinatorLayout)rootView, messageText, progressBar, ssoWebView);
        }
      }
    }
    // For example, if msg and progress exist but sso_web_view does not, id still holds
    // sso_web_view, and the message names it.
    Resources resources = rootView.getResources();
    String missingId = resources.getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static SsoWebBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static SsoWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // The inflater is not asked to attach, so bind receives the CoordinatorLayout root.
    View view = inflater.inflate(AppResources.Layout2.sso_web, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(view);
    }
    return bind(view);
  }
  
  @Override
  @NonNull
  public CoordinatorLayout getRoot()
  {
    return this.rootView;
  }
}
