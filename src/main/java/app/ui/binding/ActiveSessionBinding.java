/*
 * Binds the active session layout to typed view references. inflate builds the view tree from the
 * layout resource and passes its root to bind. bind can also be called on a tree inflated
 * elsewhere. bind looks up seven child views by id in a fixed order and stops at the first one
 * missing, reporting its resource name in a NullPointerException. A returned binding therefore
 * holds every view non-null.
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

import com.galsario.remote.AppResources;

public final class ActiveSessionBinding implements ViewBinding {
  /**
   * The root is private and reached through getRoot; bind casts it, so it must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final ImageButton hangupCall;

  @NonNull
  public final ImageButton muteAudio;

  @NonNull
  public final ImageButton muteMic;

  @NonNull
  public final TextView sessionName;

  @NonNull
  public final TextView sessionStatus;

  @NonNull
  public final LinearLayout sessionStatusLayout;

  /**
   * The constructor is private, so instances only come from bind, which has already checked every
   * argument for null.
   */
  private ActiveSessionBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actions,
      @NonNull ImageButton hangupCall, @NonNull ImageButton muteAudio,
      @NonNull ImageButton muteMic, @NonNull TextView sessionName,
      @NonNull TextView sessionStatus, @NonNull LinearLayout sessionStatusLayout) {
    this.root = rootView;
    this.actions = actions;
    this.hangupCall = hangupCall;
    this.muteAudio = muteAudio;
    this.muteMic = muteMic;
    this.sessionName = sessionName;
    this.sessionStatus = sessionStatus;
    this.sessionStatusLayout = sessionStatusLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActiveSessionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActiveSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when a parent is given, so the parent
    // only supplies layout parameters. Attaching happens separately, which makes the returned view
    // the layout's own root rather than the parent.
    View root = inflater.inflate(AppResources.Layout2.active_session, parent, false);
    // Passing attachToParent as true requires a non-null parent. The one-argument inflate passes
    // null with false, so it skips this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActiveSessionBinding bind(@NonNull View rootView) {
    // Breaking out of the block leaves id at the first view that was not found.
    int id;
    missingId: {
      id = AppResources.Id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      // If both hangup_call and mute_mic are absent, the break here leaves id at hangup_call. The
      // message names that view, and mute_mic is never looked up.
      id = AppResources.Id.hangup_call;
      ImageButton hangupCall = ViewBindings.findChildViewById(rootView, id);
      if (hangupCall == null) {
        break missingId;
      }

      id = AppResources.Id.mute_audio;
      ImageButton muteAudio = ViewBindings.findChildViewById(rootView, id);
      if (muteAudio == null) {
        break missingId;
      }

      id = AppResources.Id.mute_mic;
      ImageButton muteMic = ViewBindings.findChildViewById(rootView, id);
      if (muteMic == null) {
        break missingId;
      }

      id = AppResources.Id.session_name;
      TextView sessionName = ViewBindings.findChildViewById(rootView, id);
      if (sessionName == null) {
        break missingId;
      }

      id = AppResources.Id.session_status;
      TextView sessionStatus = ViewBindings.findChildViewById(rootView, id);
      if (sessionStatus == null) {
        break missingId;
      }

      id = AppResources.Id.session_status_layout;
      LinearLayout sessionStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (sessionStatusLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, and it only runs
      // after all seven lookups have succeeded.
      return new ActiveSessionBinding((LinearLayout) rootView, actions, hangupCall, muteAudio,
          muteMic, sessionName, sessionStatus, sessionStatusLayout);
    }
    // getResourceName turns the int id into a readable name of the form package:type/entry for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
