/*
 * Wraps the functions layout: a LinearLayout root holding four Buttons, four ConstraintLayouts,
 * five TextViews and an ImageView, all resolved by id once in bind and exposed as final public
 * fields. The inflate overloads build the view tree and hand its root to bind. bind checks each id
 * in a fixed order and throws on the first absent view, so a returned binding never holds a null
 * field. The binding keeps no state beyond these references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class FunctionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btChat;

  @NonNull
  public final Button btCommand;

  @NonNull
  public final Button btFile;

  @NonNull
  public final Button btRemote;

  @NonNull
  public final ConstraintLayout chatLayout;

  @NonNull
  public final TextView chatTitle;

  @NonNull
  public final ConstraintLayout cpLayout;

  @NonNull
  public final TextView cpTitle;

  @NonNull
  public final ConstraintLayout ftLayout;

  @NonNull
  public final TextView ftTitle;

  @NonNull
  public final ConstraintLayout rcLayout;

  @NonNull
  public final TextView rcTitle;

  @NonNull
  public final ImageView srsIcon;

  @NonNull
  public final TextView srsName;

  /**
   * Private so instances come only from bind, which has already checked every argument for null.
   */
  private FunctionsBinding(@NonNull LinearLayout rootView, @NonNull Button btChat,
      @NonNull Button btCommand, @NonNull Button btFile, @NonNull Button btRemote,
      @NonNull ConstraintLayout chatLayout, @NonNull TextView chatTitle,
      @NonNull ConstraintLayout cpLayout, @NonNull TextView cpTitle,
      @NonNull ConstraintLayout ftLayout, @NonNull TextView ftTitle,
      @NonNull ConstraintLayout rcLayout, @NonNull TextView rcTitle, @NonNull ImageView srsIcon,
      @NonNull TextView srsName) {
    this.rootView = rootView;
    this.btChat = btChat;
    this.btCommand = btCommand;
    this.btFile = btFile;
    this.btRemote = btRemote;
    this.chatLayout = chatLayout;
    this.chatTitle = chatTitle;
    this.cpLayout = cpLayout;
    this.cpTitle = cpTitle;
    this.ftLayout = ftLayout;
    this.ftTitle = ftTitle;
    this.rcLayout = rcLayout;
    this.rcTitle = rcTitle;
    this.srsIcon = srsIcon;
    this.srsName = srsName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FunctionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FunctionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false whatever the caller asked, so inflate returns the layout root
    // rather than the parent; the addView below does any attaching, and a true flag therefore
    // needs a non-null parent.
    View root = inflater.inflate(AppResources.Layout2.functions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FunctionsBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      // Lookups run top to bottom and stop at the first gap: with bt_chat present but bt_command
      // and bt_file both absent, the message names bt_command.
      id = AppResources.Id.bt_chat;
      Button btChat = ViewBindings.findChildViewById(rootView, id);
      if (btChat == null) {
        break missingId;
      }

      id = AppResources.Id.bt_command;
      Button btCommand = ViewBindings.findChildViewById(rootView, id);
      if (btCommand == null) {
        break missingId;
      }

      id = AppResources.Id.bt_file;
      Button btFile = ViewBindings.findChildViewById(rootView, id);
      if (btFile == null) {
        break missingId;
      }

      id = AppResources.Id.bt_remote;
      Button btRemote = ViewBindings.findChildViewById(rootView, id);
      if (btRemote == null) {
        break missingId;
      }

      // Each lookup is typed by its local variable, so a view with the right id but a different
      // class fails with ClassCastException at the assignment instead of taking the missing-view
      // path.
      id = AppResources.Id.chat_layout;
      ConstraintLayout chatLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatLayout == null) {
        break missingId;
      }

      id = AppResources.Id.chat_title;
      TextView chatTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatTitle == null) {
        break missingId;
      }

      id = AppResources.Id.cp_layout;
      ConstraintLayout cpLayout = ViewBindings.findChildViewById(rootView, id);
      if (cpLayout == null) {
        break missingId;
      }

      id = AppResources.Id.cp_title;
      TextView cpTitle = ViewBindings.findChildViewById(rootView, id);
      if (cpTitle == null) {
        break missingId;
      }

      id = AppResources.Id.ft_layout;
      ConstraintLayout ftLayout = ViewBindings.findChildViewById(rootView, id);
      if (ftLayout == null) {
        break missingId;
      }

      id = AppResources.Id.ft_title;
      TextView ftTitle = ViewBindings.findChildViewById(rootView, id);
      if (ftTitle == null) {
        break missingId;
      }

      id = AppResources.Id.rc_layout;
      ConstraintLayout rcLayout = ViewBindings.findChildViewById(rootView, id);
      if (rcLayout == null) {
        break missingId;
      }

      id = AppResources.Id.rc_title;
      TextView rcTitle = ViewBindings.findChildViewById(rootView, id);
      if (rcTitle == null) {
        break missingId;
      }

      id = AppResources.Id.srs_icon;
      ImageView srsIcon = ViewBindings.findChildViewById(rootView, id);
      if (srsIcon == null) {
        break missingId;
      }

      // Last lookup; once srs_name is found every constructor argument is non-null and only the
      // root cast below can still fail.
      id = AppResources.Id.srs_name;
      TextView srsName = ViewBindings.findChildViewById(rootView, id);
      if (srsName == null) {
        break missingId;
      }

      // The root is cast, not searched for, so the layout's top element has to be a LinearLayout.
      return new FunctionsBinding((LinearLayout) rootView, btChat, btCommand, btFile, btRemote,
          chatLayout, chatTitle, cpLayout, cpTitle, ftLayout, ftTitle, rcLayout, rcTitle, srsIcon,
          srsName);
    }
    // getResourceName yields the package:type/name form of the id, so the message shows a readable
    // name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
