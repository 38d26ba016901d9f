/*
 * Gives typed access to the views of one list-row layout whose root is a ConstraintLayout: a
 * content area, two image buttons, a checkbox and several text fields. Callers use inflate or
 * bind. bind checks eleven child ids in a fixed order and stops at the first absent one, throwing
 * with that id's resource name. Otherwise it passes every found view to the private constructor,
 * so a returned instance has all fields set. The content container is not looked up; it is the
 * root itself, so contentContainer and getRoot return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class DeviceItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Same object as the root view, since bind assigns the root here instead of searching for a
   * child.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final ImageButton disconnectButton;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final ImageButton icon;

  @NonNull
  public final TextView loggedInUser;

  @NonNull
  public final CheckBox selectCheckbox;

  @NonNull
  public final TextView sessionTime;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView latestMessage;

  @NonNull
  public final TextView sosCode;

  @NonNull
  public final TextView unreadMsgsCount;

  private DeviceItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull ConstraintLayout contentContainer,
      @NonNull ImageButton disconnectButton, @NonNull TextView deviceName,
      @NonNull ImageButton icon, @NonNull TextView loggedInUser,
      @NonNull CheckBox selectCheckbox, @NonNull TextView sessionTime, @NonNull TextView title,
      @NonNull TextView latestMessage, @NonNull TextView sosCode,
      @NonNull TextView unreadMsgsCount) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.contentContainer = contentContainer;
    this.disconnectButton = disconnectButton;
    this.deviceName = deviceName;
    this.icon = icon;
    this.loggedInUser = loggedInUser;
    this.selectCheckbox = selectCheckbox;
    this.sessionTime = sessionTime;
    this.title = title;
    this.latestMessage = latestMessage;
    this.sosCode = sosCode;
    this.unreadMsgsCount = unreadMsgsCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent: no layout params come from a container and the row is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the row's own root. Attaching
    // happens manually afterwards, so attachToParent true needs a non-null parent or addView
    // throws.
    View root = inflater.inflate(AppResources.Layout2.e0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    missingId: {
      id = AppResources.Id.U1;
      // Each found view is cast to the declared type when assigned. If the id matches a view of
      // another class, the result is a ClassCastException rather than the missing-view exception
      // below.
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, because the child lookup does not match
      // rootView itself; the cast requires the row's root to be a ConstraintLayout.
      ConstraintLayout contentContainer = (ConstraintLayout) rootView;

      id = AppResources.Id.A2;
      ImageButton disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = AppResources.Id.k5;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = AppResources.Id.m5;
      ImageButton icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.Id.o5;
      TextView loggedInUser = ViewBindings.findChildViewById(rootView, id);
      if (loggedInUser == null) {
        break missingId;
      }

      id = AppResources.Id.t5;
      CheckBox selectCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectCheckbox == null) {
        break missingId;
      }

      id = AppResources.Id.v5;
      TextView sessionTime = ViewBindings.findChildViewById(rootView, id);
      if (sessionTime == null) {
        break missingId;
      }

      id = AppResources.Id.w5;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = AppResources.Id.L5;
      TextView latestMessage = ViewBindings.findChildViewById(rootView, id);
      if (latestMessage == null) {
        break missingId;
      }

      id = AppResources.Id.Sa;
      TextView sosCode = ViewBindings.findChildViewById(rootView, id);
      if (sosCode == null) {
        break missingId;
      }

      id = AppResources.Id.Td;
      TextView unreadMsgsCount = ViewBindings.findChildViewById(rootView, id);
      if (unreadMsgsCount == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded, so the constructor receives no null view.
      return new DeviceItemBinding((ConstraintLayout) rootView, contentLayout, contentContainer,
          disconnectButton, deviceName, icon, loggedInUser, selectCheckbox, sessionTime, title,
          latestMessage, sosCode, unreadMsgsCount);
    }
    // Only a break reaches this line, and each lookup sets id before searching, so id is the first
    // absent view's id. For example, a missing title leaves id at AppResources.Id.w5.
    // getResourceName throws its own exception if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
