/*
 * Gives typed access to five views of the path bar layout under a LinearLayoutCompat root. bind
 * looks up the five required children by id in order and throws on the first absent one. The
 * constructor then stores them under names unlike their ids, so the id-to-field mapping is fixed
 * there.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

/**
 * ViewBinding for file_path_bar.xml
 */
public final class PathBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final FrameLayout iconFrame;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView sizeText;

  @NonNull
  public final TextView typeText;

  /**
   * Mapping from id to field: dis_indicator_text to dateText, dis_name_frame to iconFrame,
   * its_name_text to nameText, res_dis_size_text to sizeText, res_dis_type_text to typeText.
   */
  private PathBarBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView disIndicatorText, @NonNull FrameLayout disNameFrame,
      @NonNull TextView itsNameText, @NonNull TextView resDisSizeText,
      @NonNull TextView resDisTypeText) {
    this.rootView = rootView;
    this.dateText = disIndicatorText;
    this.iconFrame = disNameFrame;
    this.nameText = itsNameText;
    this.sizeText = resDisSizeText;
    this.typeText = resDisTypeText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PathBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PathBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation hands the bar root to bind; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.file_path_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PathBarBinding bind(@NonNull View rootView) {
    int id;
    // id follows each lookup, so the break leaves it on the first missing view. A bar lacking
    // its_name_text is reported as its_name_text even if later ids are absent too.
    missingId: {
      id = R.id.dis_indicator_text;
      TextView disIndicatorText = ViewBindings.findChildViewById(rootView, id);
      if (disIndicatorText == null) {
        break missingId;
      }

      id = R.id.dis_name_frame;
      FrameLayout disNameFrame = ViewBindings.findChildViewById(rootView, id);
      if (disNameFrame == null) {
        break missingId;
      }

      id = R.id.its_name_text;
      TextView itsNameText = ViewBindings.findChildViewById(rootView, id);
      if (itsNameText == null) {
        break missingId;
      }

      id = R.id.res_dis_size_text;
      TextView resDisSizeText = ViewBindings.findChildViewById(rootView, id);
      if (resDisSizeText == null) {
        break missingId;
      }

      id = R.id.res_dis_type_text;
      TextView resDisTypeText = ViewBindings.findChildViewById(rootView, id);
      if (resDisTypeText == null) {
        break missingId;
      }

      // The cast comes after the lookups, so a wrong root type throws ClassCastException only once
      // all five children exist.
      return new PathBarBinding((LinearLayoutCompat) rootView, disIndicatorText, disNameFrame,
          itsNameText, resDisSizeText, resDisTypeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
