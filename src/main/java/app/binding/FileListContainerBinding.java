/*
 * Binds a LinearLayout root that holds one included file list layout and exposes it as a nested
 * FileListBinding. bind finds the include by id, then lets FileListBinding.bind check its inner
 * views. The error raised therefore names either the include id or the first missing view inside
 * it.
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
 * ViewBinding for file_list_container.xml
 */
public final class FileListContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FileListBinding containerFileList;

  private FileListContainerBinding(@NonNull LinearLayout rootView,
      @NonNull FileListBinding containerFileList) {
    this.rootView = rootView;
    this.containerFileList = containerFileList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileListContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileListContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the layout root; attaching is manual and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.file_list_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileListContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container_file_list;
      View containerFileList = ViewBindings.findChildViewById(rootView, id);
      if (containerFileList == null) {
        break missingId;
      }
      FileListBinding binding_containerFileList = FileListBinding.bind(containerFileList);

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new FileListContainerBinding((LinearLayout) rootView, binding_containerFileList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
