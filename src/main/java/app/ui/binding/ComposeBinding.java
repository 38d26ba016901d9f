/*
 * Gives typed access to the views of the compose layout, so callers can reach its edit fields,
 * buttons, header row and footer row without looking each one up by ID. Either inflate method
 * builds the layout and passes its root to bind. bind finds every required child by ID, throws if
 * any is missing, and hands the views to the private constructor. The fields never change after
 * that, and getRoot returns the inflated LinearLayout for the caller to place in a window or
 * container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.AppResources.Id;
import com.galsario.remote.AppResources.Layout2;

/**
 * Each public field is final and set once from bind, so a binding always describes the view tree
 * it was built from; inflating the layout again needs a new binding.
 */
public final class ComposeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final LinearLayout viewFooter;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton copyContentButton;

  @NonNull
  public final ImageButton copySubjectButton;

  @NonNull
  public final TextView templateSelector;

  @NonNull
  public final TextView editHeader;

  @NonNull
  public final MaterialButton editButton;

  @NonNull
  public final EditText contentEdit;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final EditText subjectEdit;

  @NonNull
  public final LinearLayout viewHeader;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ImageButton refreshButton;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final MaterialButton shareButton;

  @NonNull
  public final TextView subjectText;

  @NonNull
  public final TextView titleText;

  /**
   * Instances are created only by bind, which has already checked every argument for null.
   * Parameter names follow the layout IDs, but the fields they fill use other names: closeButton
   * fills backButton, btnLayout fills viewFooter, mainLayout fills viewHeader and sendButton fills
   * shareButton.
   */
  private ComposeBinding(@NonNull LinearLayout rootView, @NonNull TextView bodyText,
      @NonNull LinearLayout btnLayout, @NonNull ImageButton closeButton,
      @NonNull ImageButton copyBodyButton, @NonNull ImageButton copySubButton,
      @NonNull TextView currentTempText, @NonNull TextView currentTempEditText,
      @NonNull MaterialButton editButton, @NonNull EditText bodyEdit, @NonNull EditText nameEdit,
      @NonNull EditText subjectEdit, @NonNull LinearLayout mainLayout,
      @NonNull ImageButton moreButton, @NonNull ImageButton refreshButton,
      @NonNull TextView saveText, @NonNull MaterialButton sendButton,
      @NonNull TextView subjectText, @NonNull TextView titleText) {
    this.root = rootView;
    this.bodyText = bodyText;
    this.viewFooter = btnLayout;
    this.backButton = closeButton;
    this.copyContentButton = copyBodyButton;
    this.copySubjectButton = copySubButton;
    this.templateSelector = currentTempText;
    this.editHeader = currentTempEditText;
    this.editButton = editButton;
    this.contentEdit = bodyEdit;
    this.nameEdit = nameEdit;
    this.subjectEdit = subjectEdit;
    this.viewHeader = mainLayout;
    this.moreButton = moreButton;
    this.refreshButton = refreshButton;
    this.saveButton = saveText;
    this.shareButton = sendButton;
    this.subjectText = subjectText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ComposeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // without adding the view. Attaching is done separately because inflating with attach true
    // would return the parent, not the layout root that bind needs.
    View root = inflater.inflate(Layout2.compose, parent, false);
    // If attachToParent is true, parent must be non-null here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Each step sets id before its lookup, so after a break id still names the view that was not
    // found. For example, if body_text and btn_layout exist but close does not, id equals Id.close
    // at the break and the later IDs are never looked up.
    missingId: {
      id = Id.body_text;
      // findChildViewById searches the views below rootView and returns null when none has the ID.
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = Id.btn_layout;
      LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = Id.close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = Id.copy_body;
      ImageButton copyBodyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyBodyButton == null) {
        break missingId;
      }

      id = Id.copy_sub;
      ImageButton copySubButton = ViewBindings.findChildViewById(rootView, id);
      if (copySubButton == null) {
        break missingId;
      }

      id = Id.current_temp;
      TextView currentTempText = ViewBindings.findChildViewById(rootView, id);
      if (currentTempText == null) {
        break missingId;
      }

      id = Id.current_temp_edit;
      TextView currentTempEditText = ViewBindings.findChildViewById(rootView, id);
      if (currentTempEditText == null) {
        break missingId;
      }

      id = Id.edit_btn;
      MaterialButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = Id.et_body_text;
      EditText bodyEdit = ViewBindings.findChildViewById(rootView, id);
      if (bodyEdit == null) {
        break missingId;
      }

      id = Id.et_name;
      EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = Id.et_subject;
      EditText subjectEdit = ViewBindings.findChildViewById(rootView, id);
      if (subjectEdit == null) {
        break missingId;
      }

      id = Id.layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = Id.more;
      ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = Id.refresh;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = Id.save;
      TextView saveText = ViewBindings.findChildViewById(rootView, id);
      if (saveText == null) {
        break missingId;
      }

      id = Id.send_btn;
      MaterialButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = Id.subject;
      TextView subjectText = ViewBindings.findChildViewById(rootView, id);
      if (subjectText == null) {
        break missingId;
      }

      id = Id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type fails here
      // with a ClassCastException, after all children were found.
      return new ComposeBinding((LinearLayout) rootView, bodyText, btnLayout, closeButton,
          copyBodyButton, copySubButton, currentTempText, currentTempEditText, editButton, bodyEdit,
          nameEdit, subjectEdit, mainLayout, moreButton, refreshButton, saveText, sendButton,
          subjectText, titleText);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
