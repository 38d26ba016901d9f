/*
 * Gives typed access to the file list views under a SwipeRefreshLayout root: a toolbar with back
 * and more buttons, a path row, a RecyclerView, and icon, text and checkbox views. bind looks up
 * thirteen required children by id in order and throws on the first absent one.
 * FileItemContainerBinding and FileListContainerBinding also call bind on their included file list
 * view, so those includes must meet the same requirements.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

/**
 * ViewBinding for file_list.xml
 */
public final class FileListBinding implements ViewBinding {
  /**
   * Also exposed as refreshLayout; both fields hold the one root object.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ConstraintLayout cbToolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout llPath;

  @NonNull
  public final ImageView iconPrimary;

  @NonNull
  public final ImageView iconSecondary;

  @NonNull
  public final ImageView iconBadge;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView sslSizeText;

  /**
   * Field names do not follow the ids: resIcon becomes iconPrimary, resIndicator iconSecondary,
   * resLockedIcon iconBadge, resNameText titleText, resSizeText subtitleText, resTimeText
   * dateText, and sslCheckBox checkBox. Check this mapping before renaming a view in the layout.
   */
  private FileListBinding(@NonNull SwipeRefreshLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnMore, @NonNull ConstraintLayout cbToolbar,
      @NonNull RecyclerView fbRecyclerView, @NonNull LinearLayout llPath,
      @NonNull ImageView resIcon, @NonNull ImageView resIndicator, @NonNull ImageView resLockedIcon,
      @NonNull TextView resNameText, @NonNull TextView resSizeText, @NonNull TextView resTimeText,
      @NonNull SwipeRefreshLayout srlBrowserRefresh, @NonNull CheckBox sslCheckBox,
      @NonNull TextView sslSizeText) {
    this.rootView = rootView;
    this.backButton = btnBack;
    this.moreButton = btnMore;
    this.cbToolbar = cbToolbar;
    this.recyclerView = fbRecyclerView;
    this.llPath = llPath;
    this.iconPrimary = resIcon;
    this.iconSecondary = resIndicator;
    this.iconBadge = resLockedIcon;
    this.titleText = resNameText;
    this.subtitleText = resSizeText;
    this.dateText = resTimeText;
    this.refreshLayout = srlBrowserRefresh;
    this.checkBox = sslCheckBox;
    this.sslSizeText = sslSizeText;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the root, not parent, reaches bind; a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.file_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileListBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup jumps past the return with id set to the view that was missing, so only
    // the first absent view is named even if several are gone. For example, a layout lacking both
    // resIcon and sslSizeText reports resIcon.
    missingId: {
      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnMore;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.cbToolbar;
      ConstraintLayout cbToolbar = ViewBindings.findChildViewById(rootView, id);
      if (cbToolbar == null) {
        break missingId;
      }

      id = R.id.fbRecyclerView;
      RecyclerView fbRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fbRecyclerView == null) {
        break missingId;
      }

      // llPath must be a LinearLayout here, whereas FileBrowserBinding reads the same id as a
      // HorizontalScrollView; each layout supplies its own view type.
      id = R.id.llPath;
      LinearLayout llPath = ViewBindings.findChildViewById(rootView, id);
      if (llPath == null) {
        break missingId;
      }

      id = R.id.resIcon;
      ImageView resIcon = ViewBindings.findChildViewById(rootView, id);
      if (resIcon == null) {
        break missingId;
      }

      id = R.id.resIndicator;
      ImageView resIndicator = ViewBindings.findChildViewById(rootView, id);
      if (resIndicator == null) {
        break missingId;
      }

      id = R.id.resLockedIcon;
      ImageView resLockedIcon = ViewBindings.findChildViewById(rootView, id);
      if (resLockedIcon == null) {
        break missingId;
      }

      id = R.id.resNameText;
      TextView resNameText = ViewBindings.findChildViewById(rootView, id);
      if (resNameText == null) {
        break missingId;
      }

      id = R.id.resSizeText;
      TextView resSizeText = ViewBindings.findChildViewById(rootView, id);
      if (resSizeText == null) {
        break missingId;
      }

      id = R.id.resTimeText;
      TextView resTimeText = ViewBindings.findChildViewById(rootView, id);
      if (resTimeText == null) {
        break missingId;
      }

      // The root cast sits between lookups. A root of the wrong type throws ClassCastException
      // before sslCheckBox and sslSizeText are checked, while a view missing earlier in the list
      // is reported first.
      SwipeRefreshLayout srlBrowserRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.sslCheckBox;
      CheckBox sslCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (sslCheckBox == null) {
        break missingId;
      }

      id = R.id.sslSizeText;
      TextView sslSizeText = ViewBindings.findChildViewById(rootView, id);
      if (sslSizeText == null) {
        break missingId;
      }

      // The root is passed twice, once as the root and once for refreshLayout.
      return new FileListBinding(srlBrowserRefresh, btnBack, btnMore, cbToolbar,
          fbRecyclerView, llPath, resIcon, resIndicator, resLockedIcon, resNameText, resSizeText,
          resTimeText, srlBrowserRefresh, sslCheckBox, sslSizeText);
    }
    // The full package:type/entry resource name of the missing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
