/*
 * Inflates the session_item3 layout and binds five views under a LinearLayout root: an actions
 * LinearLayout, a mute ImageButton, name and status TextViews, and a status LinearLayout. Both
 * inflate overloads create the tree detached, optionally attach it to parent, then call bind. bind
 * looks each child up by id in a fixed order and returns the holder only if all five exist. On the
 * first missing one it throws NullPointerException with that view's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class SessionItemBinding3 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The LinearLayout found under the actions id; muteSound is looked up separately from the root,
   * whatever its place in the tree.
   */
  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final ImageButton muteSound;

  /**
   * sessionName and sessionStatus are separate TextViews found under session_name and
   * session_status.
   */
  @NonNull
  public final TextView sessionName;

  @NonNull
  public final TextView sessionStatus;

  /**
   * The LinearLayout found under session_status_layout, distinct from the sessionStatus TextView.
   */
  @NonNull
  public final LinearLayout sessionStatusLayout;

  private SessionItemBinding3(@NonNull LinearLayout rootView, @NonNull LinearLayout actions,
      @NonNull ImageButton muteSound, @NonNull TextView sessionName,
      @NonNull TextView sessionStatus, @NonNull LinearLayout sessionStatusLayout) {
    this.rootView = rootView;
    this.actions = actions;
    this.muteSound = muteSound;
    this.sessionName = sessionName;
    this.sessionStatus = sessionStatus;
    this.sessionStatusLayout = sessionStatusLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionItemBinding3 inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionItemBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is this layout's own root.
    View root = inflater.inflate(R.layout.session_item3, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionItemBinding3 bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // Lookups go actions, mute_sound, session_name, session_status, session_status_layout. A break
    // at any step skips the later lookups and the return.
    missingId: {
      // Each id is stored in id before its lookup, so that the code after the block knows which
      // view failed.
      id = R.id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.mute_sound;
      ImageButton muteSound = ViewBindings.findChildViewById(rootView, id);
      if (muteSound == null) {
        break missingId;
      }

      id = R.id.session_name;
      TextView sessionName = ViewBindings.findChildViewById(rootView, id);
      if (sessionName == null) {
        break missingId;
      }

      id = R.id.session_status;
      TextView sessionStatus = ViewBindings.findChildViewById(rootView, id);
      if (sessionStatus == null) {
        break missingId;
      }

      id = R.id.session_status_layout;
      LinearLayout sessionStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (sessionStatusLayout == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or it throws ClassCastException.
      return new SessionItemBinding3((LinearLayout) rootView, actions, muteSound, sessionName,
          sessionStatus, sessionStatusLayout);
    }
    // For example, if session_status is the first absent view, id holds R.id.session_status here
    // and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
