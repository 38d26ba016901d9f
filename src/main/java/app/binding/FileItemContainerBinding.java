/*
 * Binds a LinearLayout root holding two included layouts and wraps each include in its own
 * binding. bind finds each include by id, then delegates to that child binding's bind. A missing
 * include is therefore reported here, while a missing view inside the file list include is
 * reported by FileListBinding.bind with that inner id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

/**
 * ViewBinding for file_item_container.xml
 */
public final class FileItemContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ButtonProgressBinding containerProgress;

  @NonNull
  public final FileListBinding containerFileList;

  private FileItemContainerBinding(@NonNull LinearLayout rootView,
      @NonNull ButtonProgressBinding containerProgress,
      @NonNull FileListBinding containerFileList) {
    this.rootView = rootView;
    this.containerProgress = containerProgress;
    this.containerFileList = containerFileList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileItemContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileItemContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attaching, when asked for, is done by hand and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.file_item_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileItemContainerBinding bind(@NonNull View rootView) {
    int id;
    // The progress include is found and bound before the file list include is even looked up, so
    // the two are handled strictly in that order.
    missingId: {
      id = R.id.container_progress;
      View containerProgress = ViewBindings.findChildViewById(rootView, id);
      if (containerProgress == null) {
        break missingId;
      }
      ButtonProgressBinding binding_containerProgress = ButtonProgressBinding.bind(containerProgress);

      id = R.id.container_file_list;
      View containerFileList = ViewBindings.findChildViewById(rootView, id);
      if (containerFileList == null) {
        break missingId;
      }
      FileListBinding binding_containerFileList = FileListBinding.bind(containerFileList);

      // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FileItemContainerBinding((LinearLayout) rootView, binding_containerProgress,
          binding_containerFileList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
