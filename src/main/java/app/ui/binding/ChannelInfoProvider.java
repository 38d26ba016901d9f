/*
 * Binds the channel info layout, whose root is a ConstraintLayout, to typed references for a name
 * label, a checkbox and a statues label. inflate creates the view tree and passes its root to
 * bind. bind finds the three children by id in order and throws on the first one missing, naming
 * it. The same root object is exposed both through getRoot and as the container field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ChannelInfoProvider implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView name;

  @NonNull
  public final CheckBox select;

  @NonNull
  public final TextView statues;

  /**
   * The constructor is private, so instances only come from bind once all three child lookups have
   * succeeded.
   */
  private ChannelInfoProvider(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView name, @NonNull CheckBox select,
      @NonNull TextView statues) {
    this.root = rootView;
    this.container = container;
    this.name = name;
    this.select = select;
    this.statues = statues;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ChannelInfoProvider inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelInfoProvider inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout parameters; attaching is left to the next
    // step so that the inflated root, not the parent, goes to bind.
    View root = inflater.inflate(AppResources.Layout2.channel_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelInfoProvider bind(@NonNull View rootView) {
    // Breaking out of the block leaves id at the first view that was not found.
    int id;
    missingId: {
      // The root view itself serves as the container.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = AppResources.Id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = AppResources.Id.select;
      CheckBox select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      // With name and select present but statues absent, id is left at statues here and the
      // exception names it.
      id = AppResources.Id.statues;
      TextView statues = ViewBindings.findChildViewById(rootView, id);
      if (statues == null) {
        break missingId;
      }

      return new ChannelInfoProvider((ConstraintLayout) rootView, container, name, select,
          statues);
    }
    // The numeric id is resolved to its resource name so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
