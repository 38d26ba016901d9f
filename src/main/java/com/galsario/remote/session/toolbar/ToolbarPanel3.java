/*
 * Builds and runs the input options panel: check items and a touch mode list inflated from
 * ListPanelBinding, each sending a numbered message to the shared handler when tapped. Item
 * enablement follows a NineKeyIntState whose observer maps slots 2 to 8 to views. Three
 * ObservableValue sources push annotation, touch mode and cursor-toggle results into
 * AnnotationItem, TouchModeList and ToggleItem. These observers are attached in onShown and
 * detached in onHidden, and the items registered there are the ones createView creates. Session
 * info may arrive before or after the view exists; it is stored and applied on both paths.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.SrsSettingsBean;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.session.IntegerChecks;
import com.galsario.remote.session.trackpad.TrackpadPreferences;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;
import app.ui.binding2.CheckedItemBinding;
import app.ui.binding2.ListPanelBinding;
import drawables.DrawableHelper;
import com.galsario.remote.pad.v2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class ToolbarPanel3 extends ToolbarPanel2 {

  /**
   * Null until createView inflates it; the state observer returns early while it is null.
   */
  private ListPanelBinding binding;
  /**
   * Handed only to TrackpadSettingsView when the trackpad row's icon is tapped.
   */
  private final TrackpadPreferences trackpadState;
  private AnnotationItem toolbarItem;
  private ToggleItem toggleItem;
  private ScrollbarToggle scrollbarItem;
  private MouseToggle mouseItem;

  /**
   * Kept across createView calls, so it is created once and rebound to each new RecyclerView.
   */
  private TouchModeList modeList;
  private final ToolbarStates.NineKeyIntState stateHolder;
  private final Observer stateObserver = new Observer() {
    @Override
    @SuppressLint("SwitchIntDef")
    public void update(Observable o, Object arg) {
      // arg is the slot index; a null arg or a view not yet built means there is nothing to apply.
      if (binding == null || arg == null) {
        return;
      }
      int state = (int) arg;
      // The value is read from stateHolder by slot rather than carried in arg.
      int flag = stateHolder.get(state);

      // Slots 0 and 1 match no case and change no view here; slots 2 to 8 each map to one view.
      switch (state) {
        case 2: {
          BadgeUtils.applyState(binding.itemBinding.toggleView, flag);
          break;
        }
        case 3:
          BadgeUtils.applyState(binding.itemBinding.extraView, flag);
          break;
        case 4:
          BadgeUtils.applyState(binding.itemBinding.extraView2, flag);
          break;
        case 5:
          BadgeUtils.applyState(binding.itemBinding.shortcutView, flag);
          break;
        case 6:
          BadgeUtils.applyState(binding.recyclerView, flag);
          // Mode rows read recyclerView.isEnabled() when bound, so every row is rebound after the
          // list's state is applied; getAdapter is non-null once TouchModeList.bind has run.
          binding.recyclerView.getAdapter().notifyDataSetChanged();
          break;
        case 7:
          BadgeUtils.applyState(binding.footer, flag);
          break;
        case 8:
          BadgeUtils.applyState(binding.iconView, flag);
          break;
      }

    }
  };
  /**
   * Last session info, kept so createView can apply its cursor setting to a toggle built later.
   */
  private SrsSettingsBean sessionInfo;
  private final ToolbarRequests.ObservableValue<ToolbarRequests.AnnotationResource> toolbarListener;
  private final ToolbarRequests.ObservableValue<ToolbarRequests.TouchModeResource> modeListener;
  private final ToolbarRequests.ObservableValue<ToolbarRequests.BooleanStateResource> toggleListener;

  /**
   * trackpadListener is stored as toggleListener and feeds ToggleItem; any of the three
   * ObservableValue arguments may be null and is then never observed.
   */
  public ToolbarPanel3(
          ViewGroup container,
          View view,
          Handler parent,
          ToolbarItem.ButtonCallback listener,
          TrackpadPreferences trackpadState,
          ToolbarState2 settings,
          ToolbarStates.NineKeyIntState stateHolder,
          ToolbarRequests.ObservableValue<ToolbarRequests.AnnotationResource> toolbarListener,
          ToolbarRequests.ObservableValue<ToolbarRequests.TouchModeResource> modeListener,
          ToolbarRequests.ObservableValue<ToolbarRequests.BooleanStateResource> trackpadListener) {
    super(container, view, parent, listener, settings);

    this.trackpadState = trackpadState;

    this.stateHolder = stateHolder;
    this.toolbarListener = toolbarListener;
    this.modeListener = modeListener;
    this.toggleListener = trackpadListener;
  }

  void onSessionInfo(final SrsSettingsBean sessionInfo) {
    this.sessionInfo = sessionInfo;
    // Posted to handler so the view is touched on its thread; if createView has not run yet,
    // toggleItem is null and the stored sessionInfo is applied when it does.
    this.handler.post(() -> {
      // A null sessionInfo or a null getShowCursor leaves the toggle unchanged.
      Boolean showCursor = null;
      if (sessionInfo != null) {
        showCursor = sessionInfo.getShowCursor();
      }

      if (toggleItem != null) {
        toggleItem.applyState(showCursor);
      }

    });
  }

  @Override
  public Object getData() {
    return null;
  }

  @Override
  protected View createView() {
    log.trace("");

    // Reinflated on each createView, replacing views from any earlier call.
    binding = ListPanelBinding.inflate(LayoutInflater.from(getContext()));
    if (modeList == null) {
      modeList = new TouchModeList();
    }
    // bind refills the mode list and creates a new adapter each time.
    modeList.bind(binding.recyclerView);


    scrollbarItem = new ScrollbarToggle(binding.itemBinding.scrollbarView);

    // The two ActionItem objects are not stored; both send message 611 when tapped.
    new ActionItem(binding.itemBinding.actionView);

    mouseItem = new MouseToggle(binding.itemBinding.mouseView);

    new ActionItem(binding.itemBinding.secondActionView);

    toolbarItem = new AnnotationItem(binding.footer);

    toggleItem = new ToggleItem(binding.itemBinding.toggleView);
    // Applies session info that arrived before the view existed; null keeps the state read from
    // settings.isMinimized().
    toggleItem.applyState(sessionInfo != null ? sessionInfo.getShowCursor() : null);


    new ShortcutItem(binding.itemBinding.shortcutView);

    return binding.getRoot();
  }

  @Override
  protected void onShown() {
    super.onShown();
    // Each registration here pairs with a removal in onHidden using the same object.
    stateHolder.asObservable().addObserver(stateObserver);

    if (toolbarListener != null) {
      toolbarListener.addObserver(toolbarItem);
    }
    if (modeListener != null) {
      modeListener.addObserver(modeList);
    }
    if (toggleListener != null) {
      toggleListener.addObserver(toggleItem);
    }
  }

  @Override
  protected void onHidden() {
    super.onHidden();
    stateHolder.asObservable().deleteObserver(stateObserver);

    if (toolbarListener != null) {
      toolbarListener.removeObserver(toolbarItem);
    }
    if (modeListener != null) {
      modeListener.removeObserver(modeList);
    }
    if (toggleListener != null) {
      toggleListener.removeObserver(toggleItem);
    }
  }

  /**
   * A tap sends message 611 without closing the panel, unlike the toggles that call dismiss.
   */
  private class ActionItem extends ItemHolder {

    public ActionItem(View view) {
      super(view);
    }

    @Override
    public void onClick(View v) {
      log.trace("");

      handler.sendEmptyMessage(611);

    }
  }

  /**
   * Mirrors settings.getKeyboardWidget().isEnabled() when created; a tap flips the check locally,
   * sends 613 and closes the panel, and the setting itself is not changed here.
   */
  private class ScrollbarToggle extends ItemHolder {
    private ScrollbarPanel scrollbar;

    private ScrollbarToggle(View view) {
      super(view);
      final boolean enabled = (boolean) getValue();
      ((CheckedTextView) view).setChecked(enabled);
    }

    public void setProgress(int progress) {
      scrollbar.setRightMargin(progress);

    }

    @Override
    public void onClick(View v) {
      log.trace("");
      final CheckedTextView checkBox = (CheckedTextView) v;
      checkBox.setChecked(!checkBox.isChecked());
      handler.sendEmptyMessage(613);
      dismiss();
    }

    @Override
    public Object getValue() {
      return settings.getKeyboardWidget().isEnabled();
    }
  }

  /**
   * Same pattern for the cursor widget, sending 610.
   */
  private class MouseToggle extends ItemHolder {

    public MouseToggle(View view) {
      super(view);
      boolean checked = (boolean) getValue();
      ((CheckedTextView) view).setChecked(checked);

    }

    @Override
    public Object getValue() {
      return settings.getCursorWidget().isEnabled();
    }

    @Override
    public void onClick(View v) {
      CheckedTextView box = (CheckedTextView) v;
      box.setChecked(!box.isChecked());
      handler.sendEmptyMessage(610);
      dismiss();
    }
  }

  /**
   * Built on the footer through ItemHolder's no-argument constructor, so it wires its own clicks.
   * The check toggles annotation (618). The icon opens SessionToolbarButtons, whose callback
   * reopens this panel with show(). The footer itself shows a hint toast.
   */
  private class AnnotationItem extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.AnnotationResource> {
    private final CheckedTextView checkBox;
    private final TextView label;
    private final SessionToolbarButtons actionHandler;
    private final View container;

    public AnnotationItem(View view) {
      this.container = view;
      checkBox = view.findViewById(R.id.annotation_toggle);
      label = view.findViewById(R.id.annotation_mode_label);

      checkBox.setOnClickListener(this);

      this.actionHandler = new SessionToolbarButtons(ToolbarPanel3.this.container, ToolbarPanel3.this.getView(), handler, listener, settings, toolbarListener, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          show();
        }
      });

      final ImageView iconView = view.findViewById(R.id.annotation_settings_icon);

      iconView.setOnClickListener((v) -> actionHandler.onClick(v));

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Toast.makeText(v.getContext(), R.string.annotation_item_hint, Toast.LENGTH_LONG).show();
        }
      });
    }

    @Override
    public void onValueChanged(@NonNull ToolbarRequests.AnnotationResource state) {
      // Any nonzero viewonlyMode checks the box; 2 disables the check and label and enables the
      // footer instead, so a tap gives only the hint toast. Example: 1 is checked and tappable, 0
      // unchecked and tappable.
      checkBox.setChecked(IntegerChecks.isNonZero(state.viewonlyMode));
      container.setEnabled(IntegerChecks.isTwo(state.viewonlyMode));
      container.setClickable(IntegerChecks.isTwo(state.viewonlyMode));
      checkBox.setEnabled(!IntegerChecks.isTwo(state.viewonlyMode));
      checkBox.setClickable(!IntegerChecks.isTwo(state.viewonlyMode));
      label.setEnabled(!IntegerChecks.isTwo(state.viewonlyMode));
      label.setClickable(!IntegerChecks.isTwo(state.viewonlyMode));

      // While a request is pending or no mode is known, the label is hidden and the switch is
      // skipped, which also keeps a null annMode from being unboxed.
      final boolean lock = state.requesting || state.annMode == null;
      if (lock) {
        label.setVisibility(View.GONE);
        return;
      }

      switch (state.annMode) {
        case 1:
          label.setText(R.string.anmode_automatic);
          label.setVisibility(View.VISIBLE);
          break;
        case 2:
          label.setText(R.string.anmode_always_on);
          label.setVisibility(View.VISIBLE);
          break;
        default:
          label.setVisibility(View.GONE);
          break;
      }
    }

    @Override
    public void onClick(View v) {
      CheckedTextView box = (CheckedTextView) v;
      // isChecked holds the state before the flip, so the message carries the new state: an
      // unchecked box sends 618 with true.
      boolean isChecked = box.isChecked();
      box.setChecked(!isChecked);

      if (!isChecked) {
        handler.obtainMessage(618, true).sendToTarget();
      } else {
        handler.obtainMessage(618, false).sendToTarget();
      }
      dismiss();
    }
  }

  /**
   * Starts from settings.isMinimized() and is then driven by BooleanStateResource replies and
   * session info; a tap sends 219 with the new checked value and leaves the panel open.
   */
  private class ToggleItem extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.BooleanStateResource> {

    public ToggleItem(View view) {
      super(view);
      final boolean checked = (boolean) this.getValue();
      ((CheckedTextView) this.view).setChecked(checked);
    }

    @Override
    public Object getValue() {
      return settings.isMinimized();
    }

    @Override
    public void onValueChanged(@NonNull ToolbarRequests.BooleanStateResource state) {
      // While requesting, a known enabled value is shown, saved with setZoomed, and the toggle is
      // disabled until the reply; a null enabled changes nothing. Once no request is pending, the
      // toggle is re-enabled and a non-null forced value overrides the check.
      if (state.requesting) {
        if (state.enabled != null) {
          ((CheckedTextView) view).setChecked(state.enabled);
          settings.setZoomed(state.enabled);
          binding.itemBinding.toggleView.setEnabled(false);
        }
      } else {
        binding.itemBinding.toggleView.setEnabled(true);
        if (state.forced != null) {
          ((CheckedTextView) view).setChecked(state.forced);
          settings.setZoomed(state.forced);
        }
      }
    }

    @Override
    public void onClick(View v) {
      log.trace("");
      final CheckedTextView textView = (CheckedTextView) v;
      final boolean checked = !textView.isChecked();
      textView.setChecked(checked);

      if (handler != null) {
        handler.obtainMessage(219, checked).sendToTarget();
      }
    }

    /**
     * Null keeps the current check; returns this for chaining.
     */
    private ToggleItem applyState(@Nullable final Boolean showCursor) {
      if (showCursor == null) {
        return this;
      }
      ((CheckedTextView) view).setChecked(showCursor);
      return this;
    }
  }

  /**
   * Sends 100 and closes the panel; the null check guards only the send.
   */
  private class ShortcutItem extends ItemHolder {
    public ShortcutItem(View view) {
      super(view);

    }

    @Override
    public void onClick(View v) {
      log.trace("");
      if (handler != null) {
        handler.sendEmptyMessage(100);
      }
      dismiss();
    }
  }

  /**
   * Owns the mode rows and adapter for the RecyclerView, keeps the last picked mode in touchMode,
   * and follows TouchModeResource updates.
   */
  private class TouchModeList extends ItemHolder implements ToolbarRequests.ValueObserver<ToolbarRequests.TouchModeResource> {
    private final List<ModeItem> modes = new ArrayList<>();
    @Nullable
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.GESTURE_MODE;
    private ModeAdapter adapter;

    private synchronized void buildModes(final Context context) {
      // Cleared first so binding again after a new createView does not duplicate rows; position 0
      // is gesture and 1 is trackpad, and the adapter shares this list.
      modes.clear();
      modes.add(new ModeItem(R.drawable.ic_touch_mode_gesture, context.getString(R.string.touch_mode_gesture), SessionEventHandler.TouchMode.GESTURE_MODE));
      modes.add(new ModeItem(R.drawable.ic_touch_mode_trackpad, context.getString(R.string.touch_mode_trackpad), SessionEventHandler.TouchMode.TRACKPAD_MODE));
    }

    @Override
    public Object getValue() {
      return settings.getTouchMode();
    }

    public void bind(RecyclerView view) {

      buildModes(view.getContext());

      adapter = new ModeAdapter(modes, view);

      // Set before setAdapter because each ModeViewHolder captures the listener when it is
      // created, so holders made earlier would have none.
      adapter.setClickListener(new ModeClickListener() {
        @Override
        public void onItemClick(int position) {

          final ModeItem modeItem = adapter.getItem(position);

          touchMode = modeItem.touchMode;
          // Message 101 carries arg1 1, arg2 0 and the chosen TouchMode as obj; the row is then
          // selected locally before any reply arrives.
          handler.obtainMessage(
                  101, 1, 0, touchMode
          ).sendToTarget();

          adapter.setSelectedPosition(position);

          dismiss();
        }

        @Override
        public void onItemIconClick(View iconView, int position) {
          final ModeItem modeItem = adapter.getItem(position);

          // The icon opens the settings view for that row's mode, whose callback calls show() to
          // bring this panel back.
          switch (modeItem.touchMode) {
            case GESTURE_MODE: {
              //open gesture settings
              new AccessOptionsPanel(container, ToolbarPanel3.this.getView(), handler, listener, settings, stateHolder, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  show();
                }
              }).onClick(iconView);
              break;
            }

            case TRACKPAD_MODE: {
              //open trackpad settings
              new TrackpadSettingsView(
                      container,
                      ToolbarPanel3.this.getView(),
                      handler,
                      listener,
                      trackpadState, settings, stateHolder,
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          show();
                        }
                      }
              ).onClick(iconView);
              break;
            }
          }

        }
      });

      view.setAdapter(adapter);
      view.setLayoutManager(new LinearLayoutManager(view.getContext()));

    }

    @Override
    public void onValueChanged(@NonNull ToolbarRequests.TouchModeResource state) {
      // Linear search over the mode rows; a mode with no row, including null, leaves the selection
      // as it was.
      for (int i = 0; i < modes.size(); i++) {
        if (modes.get(i).touchMode == state.touchMode) {
          adapter.setSelectedPosition(i);
          break;
        }
      }
    }

    @Override
    public void onClick(View v) {
      log.trace("");
    }
  }

  private interface ModeClickListener {
    void onItemClick(int position);

    void onItemIconClick(View v, int position);
  }

  private static class ModeViewHolder extends RecyclerView.ViewHolder {

    public final CheckedTextView checkBox;
    public final ImageView icon;
    private final ModeClickListener listener;

    public ModeViewHolder(@NonNull CheckedItemBinding binding, ModeClickListener listener) {
      super(binding.getRoot());
      this.checkBox = binding.checkedText;
      this.icon = binding.icon;
      this.listener = listener;
    }

    /**
     * Keeps the top, right and bottom compound drawables and replaces only the left with the mode
     * icon. A disabled row always shows unchecked. The click lambdas capture this bind's position
     * and are replaced on each rebind.
     */
    public void bind(@NonNull ModeItem item, boolean checked, boolean enabled, final int position) {
      Drawable[] drawables = checkBox.getCompoundDrawables();
      final Drawable left = DrawableHelper.getDrawable(checkBox.getContext(), item.iconRes);
      this.checkBox.setCompoundDrawablesWithIntrinsicBounds(left, drawables[1], drawables[2], drawables[3]);
      this.checkBox.setText(item.label);
      this.checkBox.setChecked(enabled ? checked : false);

      this.checkBox.setEnabled(enabled);
      this.icon.setEnabled(enabled);

      this.checkBox.setOnClickListener((v) -> {
        if (listener != null) {
          listener.onItemClick(position);
        }
      });

      this.icon.setOnClickListener(v -> {
        if (listener != null) {
          listener.onItemIconClick(v, position);
        }
      });

    }

  }

  private static class ModeAdapter extends RecyclerView.Adapter<ModeViewHolder> {
    private final List<ModeItem> items;
    /**
     * -1 means no row is selected; getSelectedPosition maps it to null.
     */
    private int selectedPosition = -1;
    private RecyclerView recyclerView;
    private ModeClickListener clickListener;

    public void clearSelection() {
      selectedPosition = -1;
      notifyDataSetChanged();
    }

    public ModeItem getItem(int position) {
      return items.get(position);
    }

    public Integer getSelectedPosition() {
      return selectedPosition >= 0 ? selectedPosition : null;
    }

    /**
     * Without a click listener, a click only moves the selection.
     */
    private void notifyItemClicked(int position) {
      if (clickListener != null) {
        clickListener.onItemClick(position);
      } else {
        setSelectedPosition(position);
      }
    }

    public boolean isSelected(int position) {
      return position == selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull ModeViewHolder holder, int position) {

      boolean checked = isSelected(position);

      // Enablement is read from the RecyclerView itself at bind time, so a change shows only after
      // the rows are rebound.
      boolean enabled = recyclerView.isEnabled();

      holder.bind(getItem(position), checked, enabled, position);

    }

    @NonNull
    @Override
    public ModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      final CheckedItemBinding binding = CheckedItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      return new ModeViewHolder(binding, this.clickListener);
    }

    private void setClickListener(ModeClickListener clickListener) {
      this.clickListener = clickListener;
    }

    public void setSelectedPosition(int position) {
      // The same position is a no-op; otherwise every row is rebound so both the old and the new
      // row update.
      if (selectedPosition != position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
      }
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    /**
     * Keeps the caller's list by reference, so refills made through TouchModeList.buildModes show
     * up after notifyDataSetChanged.
     */
    private ModeAdapter(@NonNull List<ModeItem> items, @NonNull RecyclerView recyclerView) {

      this.items = items;
      this.recyclerView = recyclerView;
    }
  }

  private static class ModeItem {
    public int iconRes;
    public String label;
    public SessionEventHandler.TouchMode touchMode;

    public ModeItem(int iconRes, String label, SessionEventHandler.TouchMode touchMode) {
      this.iconRes = iconRes;
      this.label = label;
      this.touchMode = touchMode;
    }
  }

}
