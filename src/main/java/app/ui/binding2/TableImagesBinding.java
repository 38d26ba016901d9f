/*
 * Binds the table_images layout: a table layout root and six image views found by id. The inflate
 * variants load the layout and delegate to bind. bind casts the root first, then looks up the
 * images from first to sixth. A missing image stops it with a NullPointerException naming that id,
 * so any binding that is returned has every field set; the root is exposed through getRoot and
 * through the tableLayout field.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class TableImagesBinding implements ViewBinding {
  @NonNull
  private final TableLayout root;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ImageView thirdImage;

  @NonNull
  public final ImageView fourthImage;

  @NonNull
  public final ImageView fifthImage;

  @NonNull
  public final ImageView sixthImage;

  private TableImagesBinding(@NonNull TableLayout root, @NonNull TableLayout tableLayout,
      @NonNull ImageView firstImage, @NonNull ImageView secondImage,
      @NonNull ImageView thirdImage, @NonNull ImageView fourthImage,
      @NonNull ImageView fifthImage, @NonNull ImageView sixthImage) {
    this.root = root;
    this.tableLayout = tableLayout;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.thirdImage = thirdImage;
    this.fourthImage = fourthImage;
    this.fifthImage = fifthImage;
    this.sixthImage = sixthImage;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return root;
  }

  @NonNull
  public static TableImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableImagesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // bind receives the table layout itself because attaching happens separately; inflating with
    // attach set would return the parent instead.
    View root = inflater.inflate(R.layout.table_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableImagesBinding bind(@NonNull View rootView) {
    // The cast comes before the lookups, so a wrong root type raises ClassCastException before any
    // id is checked.
    TableLayout tableLayout = (TableLayout) rootView;
    int id;
    // Each step writes id before searching, so the break carries the failing id out. If the first
    // three images exist but fourth_image does not, the checks stop there and the fifth and sixth
    // images are never searched.
    missingId: {
      id = R.id.first_image;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.second_image;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.third_image;
      ImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      id = R.id.fourth_image;
      ImageView fourthImage = ViewBindings.findChildViewById(rootView, id);
      if (fourthImage == null) {
        break missingId;
      }

      id = R.id.fifth_image;
      ImageView fifthImage = ViewBindings.findChildViewById(rootView, id);
      if (fifthImage == null) {
        break missingId;
      }

      id = R.id.sixth_image;
      ImageView sixthImage = ViewBindings.findChildViewById(rootView, id);
      if (sixthImage == null) {
        break missingId;
      }

      // Argument order must match the constructor: the root, tableLayout (the same object), then
      // the images from first to sixth.
      return new TableImagesBinding((TableLayout) rootView, tableLayout, firstImage,
          secondImage, thirdImage, fourthImage, fifthImage, sixthImage);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
