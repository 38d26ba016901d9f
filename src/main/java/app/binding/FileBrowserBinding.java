/*
 * Gives typed access to the views of the file browser screen. The inflate overloads build the view
 * tree and pass its root to bind. bind looks up nine required children by id in a fixed order and
 * stops at the first absent one with a NullPointerException that names it. It also requires the
 * root itself to be a SwipeRefreshLayout. Three pairs of public fields share one object each:
 * container and pathBar, scrollView and pathScrollView, and refreshLayout with the root from
 * getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galsario.file.widget.FilePathView;

/**
 * ViewBinding for file_browser.xml
 */
public final class FileBrowserBinding implements ViewBinding {
  /**
   * Same instance as refreshLayout, so getRoot and refreshLayout always return one object.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final LinearLayoutCompat pathBar;

  @NonNull
  public final AppCompatButton openButton;

  @NonNull
  public final FrameLayout openButtonLayout;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final ImageButton navButton;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FilePathView filePathView;

  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final HorizontalScrollView pathScrollView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private FileBrowserBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayoutCompat container, @NonNull AppCompatButton fbBtnOpen,
      @NonNull FrameLayout fbContent, @NonNull AppCompatButton fbPathCancel,
      @NonNull ImageButton fbPathNavButton, @NonNull FloatingActionButton fbPathSave,
      @NonNull RecyclerView fbRecyclerView, @NonNull FilePathView fbdPathView,
      @NonNull HorizontalScrollView horizontalScroll,
      @NonNull SwipeRefreshLayout srlBrowserRefresh) {
    this.rootView = rootView;
    this.container = container;
    // pathBar is an alias of container, so a change made through either field shows in both.
    this.pathBar = this.container;
    this.openButton = fbBtnOpen;
    this.openButtonLayout = fbContent;
    this.cancelButton = fbPathCancel;
    this.navButton = fbPathNavButton;
    this.fab = fbPathSave;
    this.recyclerView = fbRecyclerView;
    this.filePathView = fbdPathView;
    this.scrollView = horizontalScroll;
    // Another alias: both scroller fields hold the view found under the llPath id.
    this.pathScrollView = this.scrollView;
    this.refreshLayout = srlBrowserRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the inflated root rather than parent, while
    // parent still supplies layout params. Attaching is done by hand below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.file_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Passes all three arguments to inflate unchanged, so the two methods behave the same.
   */
  @NonNull
  public static FileBrowserBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent);
  }

  @NonNull
  public static FileBrowserBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with id still set to that lookup, so the message names the first
    // missing view. For example, if container exists but fbBtnOpen does not, id stays
    // R.id.fbBtnOpen.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayoutCompat container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fbBtnOpen;
      AppCompatButton fbBtnOpen = ViewBindings.findChildViewById(rootView, id);
      if (fbBtnOpen == null) {
        break missingId;
      }

      id = R.id.fbContent;
      FrameLayout fbContent = ViewBindings.findChildViewById(rootView, id);
      if (fbContent == null) {
        break missingId;
      }

      id = R.id.fbPathCancel;
      AppCompatButton fbPathCancel = ViewBindings.findChildViewById(rootView, id);
      if (fbPathCancel == null) {
        break missingId;
      }

      // The nav button comes from the btnMore id, which FileListBinding also binds, as moreButton.
      id = R.id.btnMore;
      ImageButton fbPathNavButton = ViewBindings.findChildViewById(rootView, id);
      if (fbPathNavButton == null) {
        break missingId;
      }

      id = R.id.fbPathSave;
      FloatingActionButton fbPathSave = ViewBindings.findChildViewById(rootView, id);
      if (fbPathSave == null) {
        break missingId;
      }

      id = R.id.fbRecyclerView;
      RecyclerView fbRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fbRecyclerView == null) {
        break missingId;
      }

      id = R.id.fbdPathView;
      FilePathView fbdPathView = ViewBindings.findChildViewById(rootView, id);
      if (fbdPathView == null) {
        break missingId;
      }

      id = R.id.llPath;
      HorizontalScrollView horizontalScroll = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScroll == null) {
        break missingId;
      }

      // This is a cast, not a lookup: a root of another type throws ClassCastException here, and
      // only after all nine children were found.
      SwipeRefreshLayout srlBrowserRefresh = (SwipeRefreshLayout) rootView;

      return new FileBrowserBinding(srlBrowserRefresh, container, fbBtnOpen, fbContent,
          fbPathCancel, fbPathNavButton, fbPathSave, fbRecyclerView, fbdPathView, horizontalScroll,
          srlBrowserRefresh);
    }
    // getResourceName gives the full package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
