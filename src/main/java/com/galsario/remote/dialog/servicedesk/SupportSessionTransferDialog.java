/*
 * Dialog for moving a support session to another channel and technician. Two action rows hold the
 * current choice: action1 holds the channel and action2 the technician, and each keeps the chosen
 * id as an Integer tag on its value view. Tapping a row swaps in a choose list built from the
 * loaded channel list or channel detail, and leaving the list goes through onConfirm, which writes
 * the pick back into the row. A newly picked channel triggers a fetch of its technicians. Confirm
 * sends assignTech with both tagged ids; success notifies the callback and dismisses.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.json.BraravikActionSSJson;
import com.galsario.remote.AppResources;
import com.galsario.remote.servicedesk.ServiceDeskChannel;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.Technician;
import com.galsario.remote.utils.StringCompareUtils;
import com.galsario.remote.widget.SimpleTextWatcher;

import app.ui.binding.SessionItemBinding2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.resources4.Res;

public class SupportSessionTransferDialog extends BaseSupportSessionDialog {
  public final static String TAG = "SupportSessionTransferDialog";

  /**
   * mode records which choose list is open; MODE_NONE means the main form is showing, and the
   * back-key handler relies on that.
   */
  private static final int MODE_NONE = 0;
  private static final int MODE_TEAM = 1;
  private static final int MODE_CHANNEL = 2;
  private int mode = MODE_NONE;

  private int selfId;
  private int teamId;
  private SupportSession session;
  private List<ServiceDeskChannel> channels;
  private ServiceDeskChannel channelDetail;
  /**
   * The option row currently checked in the open list; onConfirm clears it, so each list starts
   * fresh.
   */
  private SessionItemBinding2 selectedOption;

  /**
   * Shows a row, stores its id as an Integer tag on the name view and checks it when the id equals
   * the current selection. The checks work like radio buttons: checking one unchecks the previous
   * selectedOption. Tapping anywhere on the row is forwarded to the check.
   */
  private void bindOption(SessionItemBinding2 binding, String name, int id, int selection) {
    binding.getRoot().setVisibility(View.VISIBLE);
    binding.name.setText(name);
    binding.name.setTag(Integer.valueOf(id));
    if (selection == id) {
      binding.check.setChecked(true);
      selectedOption = binding;
    } else {
      binding.check.setChecked(false);
    }
    binding.check.setOnClickListener((v) -> {
      if (selectedOption != binding) {
        if (selectedOption != null) {
          selectedOption.check.setChecked(false);
        }
        binding.check.setChecked(true);
        selectedOption = binding;
      }
    });
    binding.getRoot().setOnClickListener((v) -> {
      binding.check.performClick();
    });
  }

  /**
   * Serves as the list's back action: it commits the checked option, if any, to the matching row
   * and always returns to the main form.
   */
  private void onConfirm(View v) {
    if (selectedOption != null) {
      String name = selectedOption.name.getText().toString();
      int id = (int) selectedOption.name.getTag();

      // Any mode other than MODE_TEAM, including MODE_CHANNEL, writes to the technician row.
      TextView action = (mode == MODE_TEAM) ? binding.action1.you : binding.action2.you;

      // The old tag is compared before setValueText replaces it: with the current channel 5,
      // picking 5 fetches nothing, while picking 7 fetches channel 7's detail.
      if (mode == MODE_TEAM && (int) binding.action1.you.getTag() != id) {
        viewModel.fetchChannel(appComponent.get(), teamId, id);
      }

      setValueText(action, name, id);
    }

    // Reset even when nothing was picked, so back always leaves the list.
    selectedOption = null;
    mode = MODE_NONE;
    showChooseMode(false);
  }

  /**
   * These keys must match the ones read back in onViewCreated and saved in onSaveInstanceState.
   */
  public static SupportSessionTransferDialog newInstance(int teamId, int selfId, SupportSession session) {
    SupportSessionTransferDialog f = new SupportSessionTransferDialog();

    Bundle b = new Bundle();
    b.putInt("teamId", teamId);
    b.putSerializable("session", session);
    b.putInt("selfId", selfId);

    f.setArguments(b);

    return f;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, Res.Color2.dialog_theme);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // The same three keys as the arguments are saved, so onViewCreated can restore from either bundle.
    super.onSaveInstanceState(outState);

    outState.putInt("teamId", teamId);
    outState.putSerializable("session", session);
    outState.putInt("selfId", selfId);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Saved state wins over arguments; the arguments path needs the dialog to have been built by
    // newInstance.
    if (savedInstanceState != null) {
      teamId = savedInstanceState.getInt("teamId");
      session = (SupportSession) savedInstanceState.getSerializable("session");
      selfId = savedInstanceState.getInt("selfId");
    } else {
      Bundle arg = getArguments();
      teamId = arg.getInt("teamId");
      session = (SupportSession) arg.getSerializable("session");
      selfId = arg.getInt("selfId");
    }

    String name = session.getName();
    String text = getString(AppResources.StringIds.transfer_session_message, name);

    SpannableStringBuilder spb = new SpannableStringBuilder(text);
    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    // Relies on the formatted message containing the name verbatim; the span covers its first
    // occurrence, so name "Desk" at index 9 gives span 9 to 13.
    int nameStartIndex = text.indexOf(name);
    int nameLength = name.length();
    spb.setSpan(boldSpan, nameStartIndex, nameStartIndex + nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    binding.title.setText(AppResources.StringIds.transfer_session_title);
    binding.subTitle.setText(spb);

    binding.confirmButton.setText(AppResources.StringIds.transfer_session_confirm);
    binding.confirmButton.setOnClickListener(v -> {

      // Both tags are set by the setValueText calls below before any tap, so these casts find
      // Integers.
      int confirmTeamId = (int) binding.action1.you.getTag();
      int confirmUserId = (int) binding.action2.you.getTag();

      viewModel.assignTech(appComponent.get(), teamId, session.getId(), confirmTeamId, confirmUserId);
    });

    binding.backButton.setOnClickListener(v -> {
      onConfirm(v);
    });

    binding.action1.check.setText(AppResources.StringIds.transfer_channel_label);
    binding.action2.check.setText(AppResources.StringIds.transfer_technician_label);
    // Every change in either row's text re-checks whether confirm should be enabled.
    binding.action1.you.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        updateConfirmEnabled();
      }
    });
    binding.action2.you.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        updateConfirmEnabled();
      }
    });
    binding.action1.getRoot().setOnClickListener((v) -> {
      showTeamList(v);
    });
    binding.action2.getRoot().setOnClickListener(v -> {
      showChannelList(v);
    });

    // The rows start from the session's current channel and assignee; with no assignee email, the
    // "unassigned" text is shown.
    setValueText(binding.action1.you, session.getChannelName(), session.getChannelId());

    String assigneeEmail = session.getAssigneeEmail();
    if (TextUtils.isEmpty(assigneeEmail)) {
      assigneeEmail = getString(AppResources.StringIds.transfer_unassigned);
    }
    setValueText(binding.action2.you, assigneeEmail, session.getAssigneeId());

    // Observed with the dialog as owner; the stored list is what showTeamList reads.
    viewModel.channelList.observe(this, res -> {
      if (res == null) return;
      switch (res.status) {
        case LOADING:
          setActionLoading(binding.action1, true);
          break;
        case SUCCESS:
          setActionLoading(binding.action1, false);
          channels = res.data;
          break;
        case ERROR:
          setActionLoading(binding.action1, false);
          if (callback != null) {
            // List errors map to type 1, except the two codes that map to type 3.
            int errorType = (res.errorCode == 41416 || res.errorCode == 43404) ? 3 : 1;
            callback.onError(res.message, errorType, TAG);
          }
          break;
      }
    });

    viewModel.channelInfo.observe(this, res -> {
      if (res == null) return;

      switch (res.status) {
        case LOADING:
          setActionLoading(binding.action2, true);
          break;
        case SUCCESS:
          setActionLoading(binding.action2, false);
          // Detail errors leave channelDetail unchanged, so the technician list keeps any earlier
          // data.
          applyChannelDetail(res.data);
          break;
        case ERROR:
          setActionLoading(binding.action2, false);
          if (callback != null) {
            int errorType = (res.errorCode == 41416 || res.errorCode == 43404) ? 3 : 1;
            callback.onError(res.message, errorType, TAG);
          }
          break;
      }
    });

    // This is the result of assignTech. Its errors map to type 0 rather than 1, and success
    // notifies the callback before dismiss runs.
    viewModel.ssAction.observe(this, res -> {
      if (res == null) return;

      switch (res.status) {
        case LOADING:
          showProgress(true);
          break;
        case SUCCESS:
          showProgress(false);
          if (callback != null) {
            callback.onActionSuccess(res.data);
          }
          dismiss();
          break;
        case ERROR:
          logger.trace(res.message);
          showProgress(false);
          if (callback != null) {
            int errorType = (res.errorCode == 41416 || res.errorCode == 43404) ? 3 : 0;
            callback.onError(res.message, errorType, TAG);
          }
          break;
      }
    });

    // Starts both loads whose results feed the observers above: the team's channel list and the
    // detail of the session's current channel.
    requestChannelRefresh();

    // Back closes the choose list first, before the dialog itself
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (mode != MODE_NONE) {
            // v is unused in onConfirm, so null is allowed.
            onConfirm(null);
            return true;
          }
        }

        // Returning false lets the dialog handle back normally, which closes it.
        return false;
      }
    });
  }

  private void requestChannelRefresh() {
    viewModel.scheduleChannelList(appComponent.get(), teamId, 30L, TimeUnit.MILLISECONDS);
    viewModel.fetchChannel(appComponent.get(), teamId, session.getChannelId());
  }

  /**
   * Only a channel whose id differs from the cached one is applied, so repeated results for the
   * same channel do not overwrite the technician row. Channel id 0 disables the technician row. In
   * the loop, the first active technician who is the session's assignee is shown and ends the
   * method; otherwise the row shows accountName with the id of the active technician whose email
   * matches it, or 0. For example, with active techs 4 (the account) and 9 (assignee), tech 9 is
   * shown; with no assignee, the row shows accountName with id 4.
   */
  private void applyChannelDetail(ServiceDeskChannel channel) {

    if (this.channelDetail == null || this.channelDetail.getChannelId().intValue() != channel.getChannelId()) {
      this.channelDetail = channel;

      if (this.channelDetail.getChannelId() == 0) {
        binding.action2.getRoot().setEnabled(false);
      } else {
        binding.action2.getRoot().setEnabled(true);
      }

      int currentTechId = 0;

      for (Technician tech : this.channelDetail.getTechnicians()) {
        if (!tech.isActive()) continue;
        if (session.isAssignee(tech.id) && session.hasAssignee()) {
          setValueText(binding.action2.you, tech.email, tech.id);
          return;
        } else if (StringCompareUtils.equals2(tech.email, accountName)) {
          currentTechId = tech.id;
        }
      }

      setValueText(binding.action2.you, accountName, currentTechId);
    }
  }

  /**
   * Fixed rows are hidden first; with fewer than two channels, the list stays empty.
   */
  private void showTeamList(View v) {
    showChooseMode(true);
    mode = MODE_TEAM;

    binding.listName.setText(AppResources.StringIds.transfer_channel_list_title);
    binding.listName.setVisibility(View.INVISIBLE);
    binding.pageTitle.setText(AppResources.StringIds.transfer_channel_page_title);

    binding.firstItem.getRoot().setVisibility(View.GONE);
    binding.secondItem.getRoot().setVisibility(View.GONE);
    binding.firstItemLine.setVisibility(View.GONE);

    if (channels == null || channels.size() < 2) {
      return;
    }

    binding.dynamicItemLayout.removeAllViews();

    int checkId = (int) binding.action1.you.getTag();
    // Starts at index 1, so the list's first entry is never offered.
    for (int i = 1; i < channels.size(); i++) {
      ServiceDeskChannel c = channels.get(i);
      // A channel with a permission value of 0 is listed; any other value needs bit 3 set.
      if (c.getPermission().getValue() != 0L && !c.getPermission().isSet(3)) {
        continue;
      }
      SessionItemBinding2 itemBinding;
      // Index 1 reuses the fixed first row; later channels are inflated, and the list heading
      // appears only once one of them is added.
      if (i == 1) {
        itemBinding = binding.firstItem;
        binding.firstItemLine.setVisibility(View.VISIBLE);
      } else {
        itemBinding = SessionItemBinding2.inflate(LayoutInflater.from(getContext()), binding.dynamicItemLayout, false);
        binding.dynamicItemLayout.addView(itemBinding.getRoot());
        binding.listName.setVisibility(View.VISIBLE);
      }

      bindOption(itemBinding, c.getName(), c.getChannelId(), checkId);
    }
  }

  /**
   * Always offers "unassigned" with id 0 first, then every technician of the loaded channel,
   * active or not. The technician whose email matches the account uses the fixed second row with
   * its "you" marker shown; the others are inflated. Without channel detail, only "unassigned"
   * appears.
   */
  private void showChannelList(View v) {
    showChooseMode(true);
    mode = MODE_CHANNEL;

    binding.listName.setText(AppResources.StringIds.transfer_technician_label);
    binding.pageTitle.setText(AppResources.StringIds.transfer_technician_page_title);
    binding.dynamicItemLayout.removeAllViews();

    int checkId = (int) binding.action2.you.getTag();
    bindOption(binding.firstItem, getString(AppResources.StringIds.transfer_unassigned), 0, checkId);

    if (channelDetail == null) {
      return;
    }

    if (channelDetail.getTechnicians() == null) {
      return;
    }

    for (Technician t : channelDetail.getTechnicians()) {
      SessionItemBinding2 itemBinding;
      if (StringCompareUtils.equals2(t.email, accountName)) {
        itemBinding = binding.secondItem;
        itemBinding.you.setVisibility(View.VISIBLE);
      } else {
        itemBinding = SessionItemBinding2.inflate(LayoutInflater.from(getContext()), binding.dynamicItemLayout, false);
        binding.dynamicItemLayout.addView(itemBinding.getRoot());
      }

      bindOption(itemBinding, t.email, t.id, checkId);
    }
  }

  /**
   * Disabled by default and while either tag is missing. When both are set, confirm stays disabled
   * only if session.matchesChannel holds for the channel tag and session.isAssignee holds for the
   * technician tag, so failing either check enables it.
   */
  private void updateConfirmEnabled() {
    binding.confirmButton.setEnabled(false);
    Object teamIdObj = binding.action1.you.getTag();
    Object userIdObj = binding.action2.you.getTag();
    if (teamIdObj != null && userIdObj != null) {
      boolean needDisabled = session.matchesChannel((int) teamIdObj)
              && session.isAssignee((int) userIdObj);
      binding.confirmButton.setEnabled(!needDisabled);
    }
  }
}
