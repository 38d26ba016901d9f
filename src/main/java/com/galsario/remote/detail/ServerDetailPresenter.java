/*
 * Fills a server detail screen binding from a ServerInfo, a server list item, an account and a
 * fetched detail JSON, and drives widget visibility through a DetailVisibility policy. Instances
 * come from the Builder, whose private constructor rejects a missing binding, policy, serverBean
 * or serverListItem and seeds the policy's active and online state. bindView installs the policy
 * listener and writes the static labels. updateData turns the JSON action block into policy flags,
 * calls notifyChanged so the listener applies visibility, and then writes the detail values;
 * setCollapsed flips expand mode and notifies the policy again. The nested SessionInfoBinder
 * builds the session history and status texts.
 */
package com.galsario.remote.detail;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.ui.binding.ComputerDetailBinding;

import com.galsario.braravik.json.BraravikServerDetailJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.AppResources.StringIds;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.serverlist.ServerItem2;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.RemoteSessionConfig;
import com.galsario.remote.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDetailPresenter {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Detail");
    private final ComputerDetailBinding binding;
    @NonNull
    private final DetailVisibility policy;
    @NonNull
    private final ServerItem2 serverListItem;
    @Nullable
    private final BraravikServerDetailJson detailJson;

    /**
     * Installed on the policy in bindView. It turns each policy getter into a visibility flag and
     * applies it to one or more widgets, so changing the policy and calling notifyChanged is the
     * way to show or hide rows and actions.
     */
    private final DetailVisibility.Listener policyListener = new DetailVisibility.Listener() {

        @UiThread
        @Override
        public void onChanged(DetailVisibility policy) {
            LOG.trace("");
            // The OS, account, IP, activity, status and group rows all read expandedVisibility, so
            // they appear and disappear together when setCollapsed changes expand mode.
            int flag_info = policy.expandedVisibility();
            DetailVisibility.applyVisibility(binding.titleOsVersion, flag_info);
            DetailVisibility.applyVisibility(binding.valueOsVersion, flag_info);

            int flag_account = policy.expandedVisibility();
            DetailVisibility.applyVisibility(binding.titleAccount,flag_account);
            DetailVisibility.applyVisibility(binding.valueAccount,flag_account);

            int flag_ip = policy.expandedVisibility();
            DetailVisibility.applyVisibility(binding.titleIp,flag_ip);
            DetailVisibility.applyVisibility(binding.valueIp,flag_ip);
            DetailVisibility.applyVisibility(binding.titleLanIp,flag_ip);
            DetailVisibility.applyVisibility(binding.valueLanIp,flag_ip);

            int flag_user = policy.expandedVisibility();
            // With no full address the user row gets flag 0, which the rename branch below treats
            // as hidden, even when expanded; bindDetailViews hides the same row for the same
            // reason.
            if (StringUtils.isEmpty(serverBean.getFullAddress(true))) {
                flag_user = 0;
            }
            DetailVisibility.applyVisibility(binding.titleUser,flag_user);
            DetailVisibility.applyVisibility(binding.valueUser,flag_user);

            int flag_activity = policy.expandedVisibility();
            DetailVisibility.applyVisibility(binding.titleActivity,flag_activity);
            DetailVisibility.applyVisibility(binding.valueActivity,flag_activity);
            DetailVisibility.applyVisibility(binding.titleHistory,flag_activity);
            DetailVisibility.applyVisibility(binding.valueHistory,flag_activity);

            int flag_session = policy.expandedVisibility();
            DetailVisibility.applyVisibility(binding.titleStatus,flag_session);
            DetailVisibility.applyVisibility(binding.valueStatus,flag_session);

            // The show-more divider and button follow renameVisibility rather than the expand
            // flag.
            int flag_show_more = policy.renameVisibility();
            DetailVisibility.applyVisibility(binding.lineOfShowMore,flag_show_more);
            DetailVisibility.applyVisibility(binding.showMore,flag_show_more);

            int flag_group = policy.expandedVisibility();
            DetailVisibility.applyVisibility(binding.titleGroup,flag_group);
            DetailVisibility.applyVisibility(binding.valueGroup,flag_group);

            // Each action button reads its own getter; updateData sets the policy inputs behind
            // these getters from the JSON action block before it calls notifyChanged.
            DetailVisibility.applyVisibility(binding.deleteAction, policy.loadingVisibility());
            DetailVisibility.applyVisibility(binding.restartSrsAction, policy.focusVisibility());
            DetailVisibility.applyVisibility(binding.normalRebootAction,policy.selectedVisibility());
            DetailVisibility.applyVisibility(binding.safeRebootAction, policy.shareVisibility());

            DetailVisibility.applyVisibility(binding.disconnectBtn, policy.activeVisibility());
            DetailVisibility.applyVisibility(binding.wakeupComputer, policy.expandVisibility());

            DetailVisibility.applyVisibility(binding.shortcutAction, policy.compactVisibility());
            DetailVisibility.applyVisibility(binding.vaultAction, policy.printVisibility());

            int flag_note = policy.markedVisibility();
            // Only the flag values 17 and 16 show and enable the note field; 16 clears the hint,
            // 17 shows the note hint, and every other value hides the field.
            if (17 == flag_note || 16 == flag_note) {
                binding.computerNote.setVisibility(View.VISIBLE);
                binding.computerNote.setEnabled(true);
                if (16 == flag_note) {
                    binding.computerNote.setHint("");
                } else {
                    binding.computerNote.setHint(StringIds.note_hint);
                }
            }  else {
                binding.computerNote.setVisibility(View.GONE);
            }
            // The raw flag is stored on the view's tag so it can be read back from the view
            // itself.
            binding.computerNote.setTag(flag_note);

            int flag_name = policy.starVisibility();
            // Any non-zero flag shows and enables rename; only 0 hides it. The flag is also kept
            // on the tag.
            if (flag_name != 0) {
                binding.renameComputer.setVisibility(View.VISIBLE);
                binding.renameComputer.setEnabled(true);
            } else {
                binding.renameComputer.setVisibility(View.GONE);
            }
            binding.renameComputer.setTag(flag_name);

            int flag_basic_info = policy.selectVisibility();
            DetailVisibility.applyVisibility(binding.basicInfoLayout,flag_basic_info);
        }
    };
    @NonNull
    private final ServerInfo serverBean;
    @NonNull
    private final AccountItem account;
    @Nullable
    private String privateIpAddr;

    /**
     * Collects the collaborators for the private constructor. Setters can be called in any order;
     * build throws IllegalArgumentException when binding, policy, serverBean or serverListItem was
     * never set, while detailJson may stay null.
     */
    public static class Builder {
        private ComputerDetailBinding binding;
        private DetailVisibility policy;
        private ServerInfo serverBean;
        private ServerItem2 serverListItem;
        private BraravikServerDetailJson detailJson;
        private AccountItem account;

        public Builder setBinding(ComputerDetailBinding binding) {
            this.binding = binding;
            return this;
        }

        public Builder setPolicy(DetailVisibility policy) {
            this.policy = policy;
            return this;
        }

        public Builder setServerBean(ServerInfo serverBean) {
            this.serverBean = serverBean;
            return this;
        }

        public Builder setServerListItem(ServerItem2 serverListItem) {
            this.serverListItem = serverListItem;
            return this;
        }

        public Builder setDetailJson(BraravikServerDetailJson detailJson) {
            this.detailJson = detailJson;
            return this;
        }

        public Builder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public ServerDetailPresenter build() {
            return new ServerDetailPresenter(this);
        }
    }

    /**
     * Converts a UTC "yyyy-MM-dd HH:mm:ss" string to device local time; null or unparsable input
     * gives an empty string.
     */
    static String toLocalTime(String dateTime) {
        return convertToCurrentTimezone(dateTime);
    }

    /**
     * Formats seconds as zero-padded H:MM:SS. For 3725: hours 1 gives "01:", the remainder 125
     * gives minute 2, "02:", and 5 seconds give "05", so "01:02:05". Hours have no upper limit, so
     * 360000 gives "100:00:00".
     */
    private static String formatDuration(long seconds) {
        StringBuffer sb = new StringBuffer();
        long hours = (seconds / 3600);
        sb.append(hours < 10 ? "0" : "").append(hours).append(":");
        seconds = seconds % 3600;
        long minute = (seconds / 60);
        sb.append(minute < 10 ? "0" : "").append(minute).append(":");
        seconds = seconds % 60;
        sb.append(seconds < 10 ? "0" : "").append(seconds);
        return sb.toString();
    }

    /**
     * Parses the text as zero-offset time and reformats the same instant in the device's default
     * zone, so a time of 23:30:00 becomes 01:30:00 on the next day for a device at UTC+2. A parse
     * failure is logged and returns "".
     */
    private static String convertToCurrentTimezone(String time) {
        if (time == null) {
            return "";
        }
        // Fresh formatters are created on each call, so callers share no mutable SimpleDateFormat
        // state.
        DateFormat inputSimpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inputSimpleDate.setTimeZone(TimeZone.getTimeZone("GMT-0"));
        DateFormat outputSimpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputSimpleDate.setTimeZone(TimeZone.getDefault());
        String localTime = "";
        try {
            // DateFormat.parse(String) reads from the start of the text, so trailing characters
            // after the seconds are ignored rather than rejected.
            localTime = outputSimpleDate.format(inputSimpleDate.parse(time));
        } catch (ParseException e) {
            LOG.warn("convertToCurrentTimezoneTime exception:\n", e);
        }
        return localTime;
    }
    /**
     * Wraps one possibly null server info and writes the history text, the status text and the
     * disconnect button's visibility. bindDetailViews makes a new instance for each bind.
     */
    private static class SessionInfoBinder {
        @Nullable
        private final BraravikServerDetailJson.BraravikServerInfo serverInfo;

        SessionInfoBinder(@Nullable BraravikServerDetailJson.BraravikServerInfo data) {
            this.serverInfo = data;
        }

        /**
         * Texts are replaced only when the builders return something non-empty, so a missing value
         * leaves the previous text on screen.
         */
        private void bindSessionInfo(@NonNull Context context, ComputerDetailBinding binding, int ShowDisconnetFlagCheck) {
            String lastSession = buildLastSessionText(context, serverInfo);
            if (!StringUtils.isEmpty(lastSession)) {
                binding.valueHistory.setText(lastSession);
            }
            String summary = buildSessionSummary(context, serverInfo);
            if (!StringUtils.isEmpty(summary)) {
                binding.valueStatus.setText(summary);
            }
            // Only flag 17 lets live session data decide the disconnect button: it is shown when
            // hasActiveSessions finds any session and hidden otherwise. This runs after
            // notifyChanged in updateData, so it overrides what the listener applied. Other flag
            // values leave the listener's setting in place.
            if (ShowDisconnetFlagCheck == 17) {
                binding.disconnectBtn.setVisibility(hasActiveSessions(serverInfo) ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * With a last-sessions object, joins one block per session kind in a fixed order (remote,
         * chat, file, cmpt, ssh, diagnosis, system tool). Without one, returns the raw
         * lastSessionAt string, which is not converted to local time. Null data returns null.
         */
        private String buildLastSessionText(@NonNull Context context, @NonNull BraravikServerDetailJson.BraravikServerInfo data) {
            String connectTime;
            if (data == null) return null;
            BraravikServerDetailJson.BraravikServerSessions recentSession = data.getLastSessions();
            String time = data.getLastSessionAt();
            if (recentSession != null) {
                StringBuilder sessionInfo = new StringBuilder();
                String Duration = context.getString(StringIds.duration_title);
                sessionInfo.append(formatSession(recentSession.getRemote(), context.getString(StringIds.session_remote) , Duration));
                sessionInfo.append(formatSession(recentSession.getChat(), context.getString(StringIds.session_chat), Duration));
                sessionInfo.append(formatSession(recentSession.getFile(), context.getString(StringIds.session_file), Duration));
                sessionInfo.append(formatSession(recentSession.getCmpt(), context.getString(StringIds.session_cmpt), Duration));
                sessionInfo.append(formatSession(recentSession.getSsh(), context.getString(StringIds.session_ssh), Duration));
                sessionInfo.append(formatSession(recentSession.getDiagnosis(), context.getString(StringIds.session_diagnosis), Duration));
                sessionInfo.append(formatSession(recentSession.getSystemTool(), context.getString(StringIds.session_system_tool), Duration));
                // Each block ends in "\n\n"; removing one character leaves the text ending in a
                // single newline.
                if (sessionInfo.length() > 0) {
                    sessionInfo.delete(sessionInfo.length() - 1, sessionInfo.length());
                }
                connectTime = sessionInfo.toString();
                // If every kind was null, the text is empty and the method returns null. It does
                // not fall back to lastSessionAt, because that fallback only runs when the
                // last-sessions object itself is absent.
                if (!StringUtils.isEmpty(connectTime)) {
                    return connectTime;
                }
            } else {
                if (time != null) {
                    return time;
                }
            }
            return null;
        }

        /**
         * Gathers current sessions of seven kinds as (text, connectedAt) pairs, orders them by
         * start time and joins their texts. When none exist, returns the online-since or
         * last-activity label followed by the local time. If that time is empty too, returns "".
         */
        private String buildSessionSummary(@NonNull Context context, @Nullable BraravikServerDetailJson.BraravikServerInfo data) {
            if (data == null) return null;
            BraravikServerDetailJson.Sessions session = data.getSessions();
            StringBuilder summaryBuilder = new StringBuilder();
            List<Map.Entry<String, String>> allSessions = new ArrayList<>();
            if (session != null) {
                collectSessions(session.getRemote(), context.getString(StringIds.session_remote), allSessions);
                collectSessions(session.getFile(), context.getString(StringIds.session_file), allSessions);
                collectSessions(session.getChat(), context.getString(StringIds.session_chat), allSessions);
                collectSessions(session.getCmpt(), context.getString(StringIds.session_cmpt), allSessions);
                collectSessions(session.getSsh(), context.getString(StringIds.session_ssh), allSessions);
                collectSessions(session.getDiagnosis(), context.getString(StringIds.session_diagnosis), allSessions);
                collectSessions(session.getSystemTool(), context.getString(StringIds.session_system_tool), allSessions);
                // Sorting compares the raw connectedAt strings. For the fixed "yyyy-MM-dd
                // HH:mm:ss" layout, lexicographic order equals chronological order.
                // Collections.sort is stable, so equal times keep the collection order (remote,
                // file, chat, ...).
                java.util.Collections.sort(allSessions, (entry1, entry2) -> entry1.getValue().compareTo(entry2.getValue()));
                for (Map.Entry<String, String> entry : allSessions) {
                    summaryBuilder.append(entry.getKey());
                }
            }
            if (summaryBuilder.length() > 0) {
                // Every collected item ends with "\n\n", so a non-empty builder has at least two
                // characters, and this removes only the final blank line.
                summaryBuilder.delete(summaryBuilder.length() - 2, summaryBuilder.length());
            }
            String summary = summaryBuilder.toString();
            if (StringUtils.isEmpty(summary)) {
                final boolean online = data.isOnline();
                // Online servers report when they came online; offline servers report their last
                // activity. Either way the value goes through toLocalTime.
                String time = toLocalTime(online ? data.getOnlineSince() : data.getLastActivityAt());
                if (!StringUtils.isEmpty(time)) {
                    return (online ? context.getString(StringIds.online_since) : context.getString(StringIds.last_activity)) + " " + time;
                }
            }
            return summary;
        }


        /**
         * Produces "label (local start)\n", then "durationTitle HH:MM:SS\n" when a duration title
         * is given, then "client\n\n". A null session gives "". The duration is unboxed for
         * formatDuration.
         */
        private String formatSession(@Nullable BraravikServerDetailJson.BraravikServerSession session, @NonNull String sresolve, @Nullable String strDuration) {
            StringBuilder sb = new StringBuilder();
            if (session != null) {
                String startTime = session.getConnectedAt();
                String clientName = session.getConnectedBy();
                Long duration = session.getDuration();
                sb.append(sresolve).append(" (").append(toLocalTime(startTime)).append(")");
                sb.append("\n");
                if (strDuration != null) {
                    sb.append(strDuration).append(" ").append(formatDuration(duration)).append("\n");
                }
                sb.append(clientName).append("\n\n");
            }
            return sb.toString();
        }


        /**
         * Null or empty lists add nothing. Each session adds an entry whose key is its display
         * block and whose value is the raw connectedAt string that buildSessionSummary sorts by.
         */
        private void collectSessions(List<BraravikServerDetailJson.BraravikServerSession> sessions, String Sresolve,
                                     @NonNull List<Map.Entry<String, String>> allSessions) {
            if (sessions == null || sessions.size() == 0) return;
            for (BraravikServerDetailJson.BraravikServerSession s : sessions) {
                String time = s.getConnectedAt();
                String clientName = s.getConnectedBy();
                StringBuilder item = new StringBuilder(Sresolve)
                        .append(" (").append(toLocalTime(time)).append(")").append("\n")
                        .append(clientName).append("\n\n");
                allSessions.add(new AbstractMap.SimpleEntry<>(item.toString(), time));
            }
        }
    }

    /**
     * Calls setText only when StringUtils.isEmpty reports the text as non-empty, so an absent
     * value keeps whatever the view already shows.
     */
    public
    static void setTextIfPresent(@NonNull TextView view, @Nullable String text) {
        if (!StringUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    /**
     * Collapsed maps to expand mode false. notifyChanged then reapplies every flag through the
     * listener.
     */
    public void setCollapsed(boolean collapsed) {
        policy.setExpandMode(!collapsed).notifyChanged();
    }

    /**
     * Registers the listener before anything notifies the policy, then writes the group, host
     * name, account id, computer name and status icon. Returns this so calls can be chained with
     * updateData.
     */
    public ServerDetailPresenter bindView() {
        policy.setListener(policyListener);
        String groupName = serverListItem.getGroupName();
        // Only a null group name falls back to the default group label. An empty name is kept and
        // then skipped by setTextIfPresent.
        if (groupName == null) {
            groupName = binding.valueGroup.getResources().getString(StringIds.default_group);
        }
        setTextIfPresent(binding.valueGroup,groupName);
        setTextIfPresent(binding.valueDeviceName,serverBean.getHostName());
        setTextIfPresent(binding.valueAccount, account.accountId);
        setTextIfPresent(binding.computerName,serverBean.getName());
        // Status icon resource is derived from the server with mode 2, the list item's dual-screen
        // setting and reconnecting false.
        final int rStringId = RemoteSessionConfig.SessionConfigBuilder.fromSession(serverBean)
                .setMode(2)
                .setDualScreen(serverListItem.isDualScreen())
                .setReconnecting(false)
                .build()
                .getStatusStringRes();
        binding.iconComputer.setImageResource(rStringId);

        return this;
    }

    @UiThread
    public ServerDetailPresenter updateData(@Nullable BraravikServerDetailJson data) {
        if (!ObjectsExt.nullSafeEquals(this.detailJson, data)) {
            if (data != null) {
                if (data.getActions() != null) {
                    // The three reboot flags start true. Each reboot option whose mode parses sets
                    // its matching flag to the reboot action's isReadOnly(), so every listed mode
                    // gets the same value. Example: a single REMOTE_RESTART option with
                    // isReadOnly() false gives doRestart false, while doReboot and doSafeReboot
                    // stay true.
                    boolean doRestart = true, doReboot = true, doSafeReboot = true;
                    if (data.getActions().getReboot() != null && data.getActions().getReboot().getOptions() != null) {
                        for (BraravikServerDetailJson.BraravikServerAction.ActionOptions options : data.getActions().getReboot().getOptions()) {
                            // The null check is needed because a switch on a null enum throws;
                            // options with unknown modes are skipped.
                            if (BraravikServerDetailJson.BraravikServerAction.ActionRebootModeEnum.parse(options.getMode()) != null) {
                                boolean isEnable = data.getActions().getReboot().isReadOnly();
                                switch (BraravikServerDetailJson.BraravikServerAction.ActionRebootModeEnum.parse(options.getMode())) {
                                    case REMOTE_RESTART:
                                        doRestart = isEnable;
                                        break;
                                    case REMOTE_REBOOT:
                                        doReboot = isEnable;
                                        break;
                                    case REMOTE_RESTART_SAFE:
                                        doSafeReboot = isEnable;
                                        break;
                                }
                            }
                        }
                    }
                    LOG.trace("data:{}, wake:{}", data.getActions(), data.getActions().getWakeup());
                    // For delete, disconnect, wakeup, rename and note, the flag is true when the
                    // action is missing or read-only.
                    this.policy.setLoading(data.getActions().getDelete() == null || data.getActions().getDelete().isReadOnly())
                            .setFocused(doRestart)
                            .setSelected(doReboot)
                            .setReversed(doSafeReboot)
                            .setMarked(data.getActions().getDisconnect() == null || data.getActions().getDisconnect().isReadOnly())
                            .setHighlighted(data.getActions().getWakeup() == null || data.getActions().getWakeup().isReadOnly())
                            .setStarred(data.getActions().getRename() == null || data.getActions().getRename().isReadOnly())
                            .setAlternate(data.getActions().getNote() == null || data.getActions().getNote().isReadOnly());
                }
                // Active and online are reread from serverBean before notifying, so the listener
                // sees the current trust and online state.
                policy.setActive(serverBean.isTrusted())
                        .setOnline(serverBean.isOnline())
                        .notifyChanged();
                // Runs after notifyChanged, so the session binder's disconnect override comes
                // after the listener's visibility pass.
                bindDetailViews(binding.getRoot().getContext(), policy, data);
            }
        }
        return this;
    }
    /**
     * Writes all values that come from the detail JSON. Most fields use setTextIfPresent, so
     * missing info leaves earlier text. The user row is hidden outright when the server has no
     * full address.
     */
    private void bindDetailViews(@NonNull Context context, @NonNull DetailVisibility policy, @NonNull BraravikServerDetailJson json) {
        if (StringUtils.isEmpty(serverBean.getFullAddress(true))) {
            binding.valueUser.setVisibility(View.GONE);
            binding.titleUser.setVisibility(View.GONE);
        } else {
            binding.valueUser.setText(serverBean.getFullAddress(true));
        }

        BraravikServerDetailJson.BraravikServerInfo data = json.getInfo();
        if (data != null) {
            String deviceOs = buildOsDescription(serverBean.getServerType(), data);
            if (!StringUtils.isEmpty(deviceOs)) {
                binding.valueOsVersion.setText(deviceOs);
                // View.setTooltipText exists only from API 26 (O), so older devices show the text
                // without a tooltip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    binding.valueOsVersion.setTooltipText(deviceOs);
                }
            }
        }

        final String idleTimeDefault = context.getString(StringIds.idle_default);
        final String deviceIdle = context.getString(StringIds.idle_prefix);
        // Idle time is written only for online servers; offline servers keep the previous activity
        // text. For 90 idle seconds the text is the idle prefix followed by "00:01:30"; a null
        // idle time shows the default idle label.
        if (serverBean.isOnline()) {
            Long duration = null;
            if (json.getInfo() != null) {
                duration = json.getInfo().getIdleTime();
            }
            String idleTime = (duration != null) ? (deviceIdle + formatDuration(duration)) : idleTimeDefault;
            binding.valueActivity.setText(idleTime);
        }

        String version = (json.getInfo() != null) ? json.getInfo().getVersion() : null;
        setTextIfPresent(binding.valueVersion, version);

        String ipAddr = (json.getInfo() != null) ? json.getInfo().getIpAddr() : null;
        setTextIfPresent(binding.valueIp, ipAddr);

        String privateIpAddr = (json.getInfo() != null) ? json.getInfo().getPrivateIpAddr() : null;
        this.privateIpAddr = privateIpAddr;
        StringUtils.isEmpty(privateIpAddr);
        SessionInfoBinder sessionBinder = new SessionInfoBinder(json.getInfo());
        // The active flag is passed through, so only the value 17 lets the binder decide the
        // disconnect button from live sessions.
        sessionBinder.bindSessionInfo(context, binding, policy.activeVisibility());

        String adminNote = (json.getInfo() != null) ? json.getInfo().getAdminNote() : null;
        setTextIfPresent(binding.computerNote, adminNote);
    }

    /**
     * Builds an OS label from product name and, depending on server type, architecture and build.
     * Types 2 and 4 use the product only, type 3 appends the build, and type 5 appends
     * architecture and build. Any other type, or an empty product, falls back to
     * info.getOsVersion(), which may be null. info must be non-null.
     */
    public static String buildOsDescription(int serverType, BraravikServerDetailJson.BraravikServerInfo info) {
        StringBuilder buffer = new StringBuilder();

        switch (serverType) {
            case 2:
                if (!StringUtils.isEmpty(info.getOsProduct())) {
                    buffer.append(info.getOsProduct());
                }
                break;

            case 3:
                if (!StringUtils.isEmpty(info.getOsProduct())) {
                    buffer.append(info.getOsProduct());

                    if (!StringUtils.isEmpty(info.getOsBuild())) {
                        buffer.append(" ").append(info.getOsBuild());
                    }
                }
                break;

            case 5:
                if (!StringUtils.isEmpty(info.getOsProduct())) {
                    buffer.append(info.getOsProduct());

                    if (!StringUtils.isEmpty(info.getArchitecture())) {
                        buffer.append(" ").append(info.getArchitecture());
                    }

                    if (!StringUtils.isEmpty(info.getOsBuild())) {
                        buffer.append(" ").append(info.getOsBuild());

                        // Inserts "." and then the build revision just before the last ")". The
                        // second lastIndexOf runs after the first insert has moved ")" one place
                        // right, so the revision lands between the dot and the bracket: "P x64
                        // (100)" with revision "7" becomes "P x64 (100.7)". The last ")" may lie
                        // in any appended part.
                        if (!StringUtils.isEmpty(info.getOsBuildRev()) && buffer.toString().contains(")")) {
                            buffer.insert(buffer.toString().lastIndexOf(")"), ".").insert(buffer.toString().lastIndexOf(")"), info.getOsBuildRev());
                        }
                    }
                }
                break;

            case 4:
                if (!StringUtils.isEmpty(info.getOsProduct())) {
                    buffer.append(info.getOsProduct());
                }
                break;
        }

        if (StringUtils.isEmpty(buffer.toString())) {
            return info.getOsVersion();
        }

        return buffer.toString();
    }

    /**
     * True when any of six session lists (chat, remote, file, cmpt, ssh, diagnosis) is non-empty.
     * System-tool sessions are not checked here, and null info or sessions give false.
     */
    public static boolean hasActiveSessions(@Nullable BraravikServerDetailJson.BraravikServerInfo info) {
        if (info == null) return false;

        BraravikServerDetailJson.Sessions sessions = info.getSessions();
        return sessions != null && (
                (sessions.getChat() != null && !sessions.getChat().isEmpty()) ||
                        (sessions.getRemote() != null && !sessions.getRemote().isEmpty()) ||
                        (sessions.getFile() != null && !sessions.getFile().isEmpty()) ||
                        (sessions.getCmpt() != null && !sessions.getCmpt().isEmpty()) ||
                        (sessions.getSsh() != null && !sessions.getSsh().isEmpty()) ||
                        (sessions.getDiagnosis() != null && !sessions.getDiagnosis().isEmpty())
        );
    }

    public void hasPrivateIpAddr() {
        StringUtils.isEmpty(privateIpAddr);
    }
    /**
     * Copies every builder value first and then rejects a null binding, policy, serverBean or
     * serverListItem; account and detailJson are not checked. The policy gets active and online
     * values but is not notified, and no listener is installed until bindView.
     */
    private ServerDetailPresenter(Builder builder) {
        this.binding = builder.binding;
        this.policy = builder.policy;
        this.serverListItem = builder.serverListItem;
        this.serverBean = builder.serverBean;
        this.account = builder.account;
        this.detailJson = builder.detailJson;
        if (binding == null) {
            throw new IllegalArgumentException("IllegalArgument, FragmentMainRemoteDetailBinding should not be null");
        }
        if (policy == null) {
            throw new IllegalArgumentException("IllegalArgument, DetailViewPolicy should not be null");
        }
        if (serverBean == null) {
            throw new IllegalArgumentException("IllegalArgument, ServerBean should not be null");
        }
        if (serverListItem == null) {
            throw new IllegalArgumentException("IllegalArgument, ServerListItem should not be null");
        }
        policy.setActive(serverBean.isTrusted()).setOnline(serverBean.isOnline());
    }

}
